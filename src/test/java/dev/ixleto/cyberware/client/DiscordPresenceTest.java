/*
 * Plays Discord's side of the IPC exchange to check DiscordPresence. The test binds a Unix domain
 * socket in a temporary directory and passes its path and an app id in system properties before
 * DiscordPresence.init() runs. It then reads the opcode-0 handshake, answers with a READY dispatch
 * on opcode 1, and expects a SET_ACTIVITY frame that carries this process's pid. The read and
 * write helpers frame every message as an 8-byte little-endian header (opcode, then body length)
 * followed by UTF-8 JSON.
 */
package dev.ixleto.cyberware.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Discord IPC: a local socket in Discord's place receives the handshake and the activity. */
class DiscordPresenceTest {

    @Test
    void handshakeThenActivity(@TempDir Path dir) throws Exception {
        Path socket = dir.resolve("discord-ipc-0");
        System.setProperty("cyberware.discord.ipc", socket.toString());
        System.setProperty("cyberware.discord.app", "424242");
        try (ServerSocketChannel discord = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            // The socket is bound before init(), so a listener already exists when the client
            // connects.
            discord.bind(UnixDomainSocketAddress.of(socket));
            DiscordPresence.init();
            // The preemptive timeout runs the exchange on another thread and gives up after 10 s.
            // A client that never connects or never sends then fails the test instead of leaving
            // accept or read blocked forever.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                try (SocketChannel game = discord.accept()) {
                    JsonObject hello = read(game, 0);
                    assertEquals(1, hello.get("v").getAsInt());
                    assertEquals("424242", hello.get("client_id").getAsString());
                    write(game, 1, "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\"}");
                    JsonObject set = read(game, 1);
                    assertEquals("SET_ACTIVITY", set.get("cmd").getAsString());
                    JsonObject args = set.getAsJsonObject("args");
                    assertEquals(ProcessHandle.current().pid(), args.get("pid").getAsLong());
                    assertEquals("Cyberware", args.getAsJsonObject("activity").get("details").getAsString());
                }
            });
        } finally {
            // Cleared in finally so the properties do not leak into later tests in the same JVM,
            // even when an assertion fails.
            System.clearProperty("cyberware.discord.ipc");
            System.clearProperty("cyberware.discord.app");
        }
    }

    private static JsonObject read(SocketChannel channel, int op) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // A read may return fewer bytes than asked, so this loops until all 8 header bytes are in.
        // A -1 (peer closed) ends the loop early, and the short header then throws on getInt.
        while (head.hasRemaining() && channel.read(head) >= 0) { }
        head.flip();
        assertEquals(op, head.getInt());
        // The second header int is the body length, and the buffer is sized to exactly that many
        // bytes.
        ByteBuffer body = ByteBuffer.allocate(head.getInt());
        while (body.hasRemaining() && channel.read(body) >= 0) { }
        return JsonParser.parseString(new String(body.array(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void write(SocketChannel channel, int op, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // The READY message is 32 bytes of JSON, so this sends 40 bytes: 1 and 32 as little-endian
        // ints, then the JSON. flip() resets the position to 0 so the write starts at the header.
        channel.write(ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(op).putInt(data.length).put(data).flip());
    }
}
