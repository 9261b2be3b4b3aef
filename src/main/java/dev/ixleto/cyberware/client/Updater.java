/*
 * Keeps the mod's own jar up to date when it was loaded from exactly one .jar file. init() locates
 * that jar, clears leftovers from earlier downloads and starts a check; recheck() starts another
 * at most once a minute when nothing is in progress. Each check runs on a daemon thread: it
 * fetches version.json, downloads the new jar to a .part file while hashing it, and renames the
 * file to .jar only when the SHA-256 digest matches. Once a jar is ready, a single shutdown hook
 * launches UpdateSwap from that jar to replace the running one after the game exits. The volatile
 * fields carry state and progress from the worker thread to callers on other threads.
 */
package dev.ixleto.cyberware.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.VersionCheck;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.util.Util;

/**
 * Автообновление мода: при запуске и при повторных проверках (не чаще
 * раза в минуту) спрашивает version.json, при появлении новой версии
 * качает jar с проверкой sha256 и готовит подмену после выхода из игры.
 * Работает только когда мод грузится одним jar-файлом.
 * Адрес version.json меняется свойством {@code -Dcyberware.updater.url=...}.
 */
public final class Updater {
    /**
     * Minimum gap between checks, in milliseconds.
     */
    private static final long RECHECK_MS = 60_000L;

    /**
     * OFF until a check starts. READY survives later checks and failures for as long as a
     * downloaded jar is recorded.
     */
    public enum State { OFF, CHECKING, LATEST, DOWNLOADING, READY, FAILED }

    private static volatile State state = State.OFF;
    private static volatile float progress;
    private static volatile String readyVersion;
    /**
     * Downloaded jar waiting to be swapped in; the shutdown hook reads it only at exit, so the
     * latest value wins.
     */
    private static volatile Path readyJar;

    /**
     * Stays null when updating is disabled, which makes recheck() a no-op.
     */
    private static Path ownJar;
    private static Path dir;
    private static long lastCheck;
    private static boolean hookAdded;

    private Updater() {
    }

    public static void init() {
        ModContainer mod = FabricLoader.getInstance().getModContainer(Cyberware.MOD_ID).orElseThrow();
        ModOrigin origin = mod.getOrigin();
        // Any origin other than a single filesystem path, such as a nested jar, disables updating.
        if (origin.getKind() != ModOrigin.Kind.PATH
                || origin.getPaths().size() != 1) {
            return;
        }
        Path jar = origin.getPaths().get(0);
        // Не jar-файл (например, папка) — обновлять нечего.
        if (!Files.isRegularFile(jar) || !jar.toString().endsWith(".jar")) {
            return;
        }
        ownJar = jar;
        dir = FabricLoader.getInstance().getGameDir().resolve("cyberware-update");
        // Deletes leftover .jar and .part files from earlier sessions; a cleanup failure is only
        // logged and the check still runs.
        try {
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    files.filter(p -> p.toString().endsWith(".jar") || p.toString().endsWith(".part"))
                            .forEach(p -> p.toFile().delete());
                }
            }
        } catch (Exception e) {
            Cyberware.LOGGER.warn("Cyberware updater: не удалось почистить {}: {}", dir, e.toString());
        }
        check();
    }

    /** Повторная проверка, если ничего не идёт и с прошлой прошло больше минуты. */
    public static void recheck() {
        State current = state;
        // Never starts a second worker while a check or download is in progress.
        if (ownJar == null || current == State.CHECKING || current == State.DOWNLOADING) {
            return;
        }
        if (Util.getMillis() - lastCheck > RECHECK_MS) {
            check();
        }
    }

    public static State state() {
        return state;
    }

    public static float progress() {
        return progress;
    }

    public static String readyVersion() {
        return readyVersion;
    }

    private static void check() {
        // Stamped before the thread starts, so a recheck() arriving meanwhile sees a fresh
        // timestamp.
        lastCheck = Util.getMillis();
        // Уже скачанное обновление не затираем проверкой «сверху».
        state = state == State.READY ? State.READY : State.CHECKING;
        Thread thread = new Thread(Updater::run, "Cyberware updater");
        // A daemon thread cannot keep the JVM alive if the game quits mid-download.
        thread.setDaemon(true);
        thread.start();
    }

    private static void run() {
        try {
            HttpClient http = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
            // Connect timeout is 5 seconds, the version request 10 seconds and the jar download 5
            // minutes. A missing version, sha256 or url field throws and ends up in the catch
            // below as a failed check.
            HttpResponse<String> info = http.send(HttpRequest.newBuilder(URI.create(System.getProperty("cyberware.updater.url", "https://mod-updates.example/version.json")))
                    .timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
            if (info.statusCode() != 200) {
                throw new IllegalStateException("version.json: HTTP " + info.statusCode());
            }
            JsonObject json = JsonParser.parseString(info.body()).getAsJsonObject();
            String version = json.get("version").getAsString();
            String sha256 = json.get("sha256").getAsString();
            String url = json.get("url").getAsString();
            // Matching the running version discards any earlier download, so the shutdown hook
            // then finds no jar and does nothing.
            if (version.equals(VersionCheck.VERSION)) {
                // Уже стоит актуальная версия — ранее скачанное не нужно.
                readyJar = null;
                readyVersion = null;
                state = State.LATEST;
                return;
            }
            // The same version already downloaded is not fetched again.
            if (version.equals(readyVersion) && readyJar != null) {
                state = State.READY;
                return;
            }
            state = State.DOWNLOADING;
            progress = 0f;
            Files.createDirectories(dir);
            // Лишние символы версии в имени файла заменяем на «_».
            String name = "cyberware-" + version.replaceAll("[^0-9A-Za-z.+-]", "_");
            Path part = dir.resolve(name + ".part");
            HttpResponse<InputStream> download = http.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofMinutes(5)).build(), HttpResponse.BodyHandlers.ofInputStream());
            if (download.statusCode() != 200) {
                throw new IllegalStateException("jar: HTTP " + download.statusCode());
            }
            // Progress is updated only when the server sends Content-Length; for example, 2 MB of
            // 8 MB gives 0.25. Without the header it stays at 0.
            long total = download.headers().firstValueAsLong("Content-Length").orElse(-1);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = download.body(); OutputStream out = Files.newOutputStream(part)) {
                byte[] buf = new byte[65536];
                long done = 0;
                int n;
                // Each chunk is written and hashed in the same pass, so the file is never re-read
                // for verification.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        progress = (float) done / total;
                    }
                }
            }
            String got = HexFormat.of().formatHex(digest.digest());
            // The digest is lowercase hex; the comparison ignores case, so an uppercase hash from
            // version.json still matches.
            if (!got.equalsIgnoreCase(sha256)) {
                Files.deleteIfExists(part);
                throw new IllegalStateException("sha256 не совпал: " + got);
            }
            Path jar = dir.resolve(name + ".jar");
            // The .jar name appears only after verification, so an interrupted or bad download
            // leaves at most a .part file.
            Files.move(part, jar, StandardCopyOption.REPLACE_EXISTING);
            readyJar = jar;
            readyVersion = version;
            // The hook is registered before the state becomes READY, so the update is scheduled
            // before anything reports it as ready.
            addHook();
            state = State.READY;
            Cyberware.LOGGER.info("Cyberware updater: загружена версия {}, заменится после выхода из игры", version);
        } catch (Exception e) {
            // Ошибка обновления игру не роняет — только пишем в лог.
            Cyberware.LOGGER.info("Cyberware updater: проверка не удалась: {}", e.toString());
            // Если обновление уже лежит на диске — оно остаётся готовым.
            state = readyJar != null ? State.READY : State.FAILED;
        }
    }

    /**
     * synchronized together with the flag guarantees at most one shutdown hook, however many
     * versions get downloaded.
     */
    private static synchronized void addHook() {
        if (hookAdded) {
            return;
        }
        hookAdded = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Reads readyJar at exit, so a later LATEST result that cleared it cancels the swap.
            Path jar = readyJar;
            if (jar == null) {
                return;
            }
            try {
                // Запускаем UpdateSwap из скачанного jar тем же java,
                // что запустил игру.
                String javaBin = ProcessHandle.current().info().command()
                        .orElse(Path.of(System.getProperty("java.home"), "bin", "java").toString());
                // The child gets the game's pid, the downloaded jar and the current jar, and waits
                // for this process to exit before copying. Its combined output goes to swap.log in
                // the update directory.
                new ProcessBuilder(javaBin, "-cp", jar.toString(),
                        UpdateSwap.class.getName(),
                        Long.toString(ProcessHandle.current().pid()),
                        jar.toString(), ownJar.toString())
                        .redirectErrorStream(true)
                        .redirectOutput(dir.resolve("swap.log").toFile())
                        .start();
            } catch (Exception e) {
                // Uses standard error because this runs inside a shutdown hook.
                System.err.println("Cyberware updater: не удалось запустить подмену jar: " + e);
            }
        }, "Cyberware update swap"));
    }
}
