/*
 * Work happens on one background thread, and only when an application id is configured. run takes
 * candidate IPC paths from paths and opens the first one that accepts through open. It then sends
 * the handshake, consumes one reply, sends the activity frame, and stays in a read loop that
 * answers PING until CLOSE or an error. After the first path opens, run returns whatever happens,
 * so later paths are not tried.
 */
package dev.ixleto.cyberware.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ixleto.cyberware.Cyberware;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Статус игры в Discord через его локальный IPC: рукопожатие и SET_ACTIVITY
 * по сокету {@code discord-ipc-N} (в Windows — именованный канал). Соединение
 * держится, пока идёт игра: закроется — Discord уберёт статус. Нет Discord —
 * тихо ничего не делаем.
 * <p>Настройки: {@code -Dcyberware.discord.app=<ID приложения>} и
 * {@code -Dcyberware.discord.ipc=<путь к сокету>} вместо поиска discord-ipc-0..9.
 */
public final class DiscordPresence {
    /**
     * Opcode values written into and read from each frame header. Only HANDSHAKE, FRAME and PONG
     * are sent, and only PING and CLOSE are acted on when received.
     */
    private static final int HANDSHAKE = 0, FRAME = 1, CLOSE = 2, PING = 3, PONG = 4;
    /**
     * Read once when the class loads. A missing os.name property counts as not Windows.
     */
    private static final boolean WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

    private DiscordPresence() {
    }

    public static void init() {
        String app = System.getProperty("cyberware.discord.app", "");
        // A missing or blank id means no thread is started at all.
        if (app.isBlank()) {
            return;
        }
        Thread thread = new Thread(() -> run(app), "Cyberware Discord");
        // The thread spends its life blocked on reads, so being a daemon keeps it from holding the
        // game process open at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(String app) {
        // Epoch seconds taken once, so the displayed elapsed time counts from when this thread
        // started.
        long start = System.currentTimeMillis() / 1000L;
        for (String path : paths()) {
            Closeable ipc;
            try {
                ipc = open(path);
            } catch (IOException | RuntimeException e) {
                // Failing to open one path only moves on to the next candidate. If none opens, run
                // ends silently.
                continue; // здесь Discord не слушает — пробуем следующий
            }
            try (ipc) {
                // On Windows the pipe is a RandomAccessFile, and both streams share its file
                // descriptor. On other systems they wrap the socket channel.
                InputStream in = ipc instanceof SocketChannel ch ? Channels.newInputStream(ch)
                        : new FileInputStream(((RandomAccessFile) ipc).getFD());
                OutputStream out = ipc instanceof SocketChannel ch ? Channels.newOutputStream(ch)
                        : new FileOutputStream(((RandomAccessFile) ipc).getFD());
                JsonObject hello = new JsonObject();
                hello.addProperty("v", 1);
                hello.addProperty("client_id", app);
                write(out, HANDSHAKE, hello);
                // The contents of the reply are ignored. It only has to be consumed before the
                // activity frame is sent.
                read(in); // READY
                write(out, FRAME, activity(start));
                // Держим соединение и отвечаем на PING, пока Discord не закроет его.
                while (true) {
                    // DataInputStream reads big-endian, so the bytes are reversed to get the
                    // little-endian opcode. For example, bytes 03 00 00 00 read as 0x03000000 and
                    // reverse to 3, which is PING.
                    int op = Integer.reverseBytes(new DataInputStream(in).readInt());
                    // The body is read for every opcode, including ignored ones, so the next
                    // header starts at the right byte.
                    JsonObject body = body(in);
                    if (op == PING) {
                        write(out, PONG, body);
                    } else if (op == CLOSE) {
                        // Returning leaves the try block, which closes the connection.
                        return;
                    }
                }
            } catch (Exception e) {
                // Logged only at debug level, because a missing Discord is an expected situation.
                Cyberware.LOGGER.debug("Cyberware: Discord недоступен: {}", e.toString());
            }
            // Reached after any session on an opened path, so no further paths are tried.
            return;
        }
    }

    /**
     * Builds one SET_ACTIVITY command with this process's pid, fixed details and state text, the
     * start time, and a fresh random nonce.
     */
    private static JsonObject activity(long start) {
        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("start", start);
        JsonObject activity = new JsonObject();
        activity.addProperty("details", "Cyberware");
        activity.addProperty("state", "В Найт-Сити");
        activity.add("timestamps", timestamps);
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", activity);
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "SET_ACTIVITY");
        frame.add("args", args);
        frame.addProperty("nonce", UUID.randomUUID().toString());
        return frame;
    }

    private static List<String> paths() {
        // When set, this property replaces the whole search with a single path.
        String path = System.getProperty("cyberware.discord.ipc");
        if (path != null) {
            return List.of(path);
        }
        // On Windows the pipe prefix is preset, so the loop below never reads the environment.
        // Elsewhere the first of these variables that is set wins.
        String dir = WINDOWS ? "\\\\?\\pipe" : null;
        for (String env : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            if (dir == null) {
                dir = System.getenv(env);
            }
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten candidates, 0 to 9, with /tmp as the fallback directory. For example, with
            // TMPDIR=/var/t the first candidate is /var/t/discord-ipc-0.
            paths.add((dir == null ? "/tmp" : dir) + (WINDOWS ? "\\" : "/") + "discord-ipc-" + i);
        }
        return paths;
    }

    private static Closeable open(String path) throws IOException {
        // Windows named pipes open as files in read-write mode. Other systems use a Unix domain
        // socket.
        return WINDOWS ? new RandomAccessFile(path, "rw") : SocketChannel.open(UnixDomainSocketAddress.of(path));
    }

    // Кадр IPC: код операции и длина (int, little-endian), затем JSON в UTF-8.
    private static void write(OutputStream out, int op, JsonObject json) throws IOException {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        // An 8-byte header, opcode then body length, both little-endian. For example, FRAME with a
        // 20-byte body gives 01 00 00 00 14 00 00 00, followed by the body.
        ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(op).putInt(data.length);
        out.write(head.array());
        out.write(data);
        out.flush();
    }

    private static JsonObject read(InputStream in) throws IOException {
        // The opcode is read and discarded.
        new DataInputStream(in).readInt();
        return body(in);
    }

    private static JsonObject body(InputStream in) throws IOException {
        // The length is little-endian like the opcode, and exactly that many bytes are parsed as a
        // UTF-8 JSON object.
        int length = Integer.reverseBytes(new DataInputStream(in).readInt());
        return JsonParser.parseString(new String(in.readNBytes(length), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
