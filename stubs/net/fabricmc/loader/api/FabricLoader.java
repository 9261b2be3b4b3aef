// Stand-in for Fabric Loader's FabricLoader (the host is not available here): only what the mod calls.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Reads every fabric.mod.json on the classpath: id, version, name, entrypoints and where the mod
 * was loaded from. The game dir is chosen by the start or a test with {@link #init(Path)}; the
 * config dir is its "config" folder.
 */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        try {
            Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                JsonObject json;
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(r).getAsJsonObject();
                }
                Mod mod = new Mod(json, originOf(url));
                mods.putIfAbsent(mod.id, mod);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    /** The jar or folder holding the fabric.mod.json at {@code url}. */
    private static Path originOf(URL url) {
        try {
            String s = url.toString();
            if (s.startsWith("jar:")) {
                String jar = s.substring(4, s.indexOf("!/"));
                return Path.of(java.net.URI.create(jar));
            }
            return Path.of(url.toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad mod location " + url, e);
        }
    }

    /** Loads the mods' metadata with {@code gameDir} as the game folder (created if absent). */
    public static FabricLoader init(Path gameDir) {
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        instance = new FabricLoader(gameDir);
        return instance;
    }

    public static FabricLoader getInstance() {
        // Without a prior init, this stub loads with run as the game folder; the real loader is
        // set up at launch.
        if (instance == null) init(Path.of("run"));
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods.values());
    }

    /**
     * Only mods found on the classpath count here, so built-in ids such as minecraft or java,
     * which the real loader provides, give false.
     */
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return dir;
    }

    /** The class names listed under {@code key} in the mods' entrypoints, in mod order. */
    public List<String> getEntrypointClassNames(String key) {
        List<String> out = new ArrayList<>();
        for (Mod m : mods.values()) out.addAll(m.entrypoints.getOrDefault(key, List.of()));
        return out;
    }

    private static final class Mod implements ModContainer, ModMetadata, ModOrigin, Version {
        final String id;
        final String version;
        final String name;
        final Path origin;
        final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

        Mod(JsonObject json, Path origin) {
            this.id = json.get("id").getAsString();
            // A missing version becomes 0 here, whereas the real loader rejects such a
            // fabric.mod.json.
            this.version = json.has("version") ? json.get("version").getAsString() : "0";
            this.name = json.has("name") ? json.get("name").getAsString() : id;
            this.origin = origin;
            if (json.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> names = new ArrayList<>();
                    JsonArray arr = e.getValue().getAsJsonArray();
                    for (JsonElement el : arr) {
                        // An object entry yields only its value here; any adapter it names is
                        // ignored.
                        names.add(el.isJsonObject() ? el.getAsJsonObject().get("value").getAsString() : el.getAsString());
                    }
                    entrypoints.put(e.getKey(), names);
                }
            }
        }

        @Override public ModMetadata getMetadata() { return this; }
        @Override public ModOrigin getOrigin() { return this; }
        @Override public String getId() { return id; }
        @Override public Version getVersion() { return this; }
        @Override public String getName() { return name; }
        @Override public String getFriendlyString() { return version; }
        /**
         * Each mod reports PATH here, whereas the real loader also reports NESTED for jar-in-jar
         * mods.
         */
        @Override public Kind getKind() { return Kind.PATH; }
        @Override public List<Path> getPaths() { return List.of(origin); }

        @Override
        public String toString() {
            return id + " " + version;
        }
    }
}
