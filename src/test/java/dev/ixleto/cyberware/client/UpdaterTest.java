/*
 * Runs Updater end to end against a loopback HttpServer that answers from the SERVED map. The
 * mod's compiled classes are repacked into mods/cyberware.jar and loaded, together with Gson and
 * SLF4J, through a separate URLClassLoader. start() initialises the FabricLoader found on that
 * loader with a game directory, then reads the running VERSION and the Updater class through it;
 * the tests call Updater only by reflection on that class. check() publishes a version.json and a
 * jar, calls init, joins the "Cyberware updater" thread and returns state() as text. One test
 * covers a download followed by the UpdateSwap handoff; the other covers a checksum mismatch.
 */
package dev.ixleto.cyberware.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The updater against an HTTP server on this machine, with the mod (and its host) loaded from a jar,
 * so that the loader's origin of "cyberware" is that jar.
 */
class UpdaterTest {
    /**
     * Request path to response body; the handler answers 404 for any path not in it. A
     * ConcurrentHashMap is used because the server's thread reads what the test thread writes.
     */
    private static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static Path modJar;
    /**
     * Where a downloaded jar is expected to land, e.g. cyberware-update/cyberware-9.0.1.jar under
     * the game directory passed to FabricLoader.init.
     */
    private static Path updateDir;
    /**
     * Updater as loaded by the separate loader, not the test classpath's Updater, so its static
     * state is that copy's.
     */
    private static Class<?> updater;
    /**
     * The mod's VERSION read through the same loader; it is served whenever no update should be
     * found.
     */
    private static String running;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the chosen one back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = SERVED.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();
        System.setProperty("cyberware.updater.url", url("/version.json"));

        modJar = dir.resolve("mods").resolve("cyberware.jar");
        Files.createDirectories(modJar.getParent());
        // The directory of compiled classes that UpdateSwap was loaded from; it is walked and
        // every regular file is packed into the mod jar.
        Path classes = Path.of(UpdateSwap.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (OutputStream out = Files.newOutputStream(modJar); Stream<Path> files = Files.walk(classes)) {
            out.write(jar(files.filter(Files::isRegularFile).toList(), classes));
        }
        List<URL> path = new ArrayList<>(List.of(modJar.toUri().toURL()));
        // The loader's parent is the platform loader, which cannot see the application classpath.
        // Gson, SLF4J and its simple provider are therefore added from wherever the test's own
        // classpath found them.
        for (String name : new String[] {"com.google.gson.Gson", "org.slf4j.LoggerFactory",
                "org.slf4j.simple.SimpleServiceProvider"}) {
            path.add(Class.forName(name).getProtectionDomain().getCodeSource().getLocation());
        }
        ClassLoader game = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        // Initialised with dir/game, the directory that updateDir below is expected to sit under.
        game.loadClass("net.fabricmc.loader.api.FabricLoader").getMethod("init", Path.class)
                .invoke(null, dir.resolve("game"));
        updateDir = dir.resolve("game").resolve("cyberware-update");
        running = (String) game.loadClass("dev.ixleto.cyberware.VersionCheck").getField("VERSION").get(null);
        updater = game.loadClass(Updater.class.getName());
    }

    @AfterAll
    static void stop() {
        http.stop(0);
        System.clearProperty("cyberware.updater.url");
    }

    @Test
    void latestThenDownloadThenSwapAfterExit() throws Exception {
        // The running version is served, so the check finds nothing newer. The jar bytes and hash
        // do not matter here.
        assertEquals("LATEST", check(running, new byte[0], "0"));

        byte[] newer = jar(Map.of("fabric.mod.json", "{\"id\":\"cyberware\",\"version\":\"9.0.1\"}"));
        // 9.0.1 is served with its correct hash, so the download completes and the state becomes
        // READY.
        assertEquals("READY", check("9.0.1", newer, sha256(newer)));
        Path ready = updateDir.resolve("cyberware-9.0.1.jar");
        assertArrayEquals(newer, Files.readAllBytes(ready));
        assertEquals("9.0.1", updater.getMethod("readyVersion").invoke(null));

        // UpdateSwap waits for the given process to end, then puts the new jar in place of the mod's.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-version").start();
        // The arguments are the pid to wait for, the downloaded jar and the jar to replace. A
        // short-lived java -version process gives it a real pid, and the assertions right after
        // rely on main returning only once the swap is done.
        UpdateSwap.main(new String[] {Long.toString(game.pid()), ready.toString(), modJar.toString()});
        assertFalse(game.isAlive());
        assertArrayEquals(newer, Files.readAllBytes(modJar));

        // the running version is the latest again: nothing is left to swap in at exit
        assertEquals("LATEST", check(running, new byte[0], "0"));
        assertNull(updater.getMethod("readyVersion").invoke(null));
    }

    @Test
    void wrongSha256FailsAndDeletesThePart() throws Exception {
        assertEquals("LATEST", check(running, new byte[0], "0")); // nothing downloaded before
        byte[] newer = jar(Map.of("fabric.mod.json", "{\"id\":\"cyberware\",\"version\":\"9.0.2\"}"));
        // The hash of different bytes never matches the served jar, so the download must fail. The
        // empty listing below then shows that no partial file was kept.
        assertEquals("FAILED", check("9.0.2", newer, sha256("other".getBytes(StandardCharsets.UTF_8))));
        try (Stream<Path> left = Files.list(updateDir)) {
            assertEquals(List.of(), left.toList());
        }
    }

    /** Serves version.json and the jar, starts the updater as the client does, waits for the answer. */
    private static String check(String version, byte[] jar, String sha256) throws Exception {
        // Both entries are replaced on every call, so each check sees only its own version and
        // jar.
        SERVED.put("/cyberware.jar", jar);
        SERVED.put("/version.json", ("{\"version\":\"" + version + "\",\"sha256\":\"" + sha256
                + "\",\"url\":\"" + url("/cyberware.jar") + "\"}").getBytes(StandardCharsets.UTF_8));
        // init is expected to start a thread named "Cyberware updater". The loop finds it by name
        // among the live threads and waits up to 10 s for it; a thread that has already ended is
        // not listed and needs no wait.
        updater.getMethod("init").invoke(null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Cyberware updater")) {
                thread.join(10_000);
            }
        }
        // The state object belongs to a class from the other loader, so it is compared by its
        // string form, e.g. "READY".
        return updater.getMethod("state").invoke(null).toString();
    }

    private static String url(String path) {
        return "http://localhost:" + http.getAddress().getPort() + path;
    }

    private static String sha256(byte[] data) throws Exception {
        // Lowercase hex of the SHA-256 digest, 64 characters long.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /**
     * Builds an in-memory jar in which each map key names an entry whose content is the value's
     * UTF-8 text. The update jars here hold only a fabric.mod.json.
     */
    private static byte[] jar(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new JarEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The bytes are read only after the try block has closed the stream, which is what writes
        // the jar's central directory.
        return bytes.toByteArray();
    }

    private static byte[] jar(List<Path> files, Path root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (Path file : files) {
                // Entry names are relative to the classes directory, and backslashes become '/'
                // because jar entry names use forward slashes; e.g.
                // dev\ixleto\cyberware\client\UpdateSwap.class becomes
                // dev/ixleto/cyberware/client/UpdateSwap.class.
                out.putNextEntry(new JarEntry(root.relativize(file).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }
}
