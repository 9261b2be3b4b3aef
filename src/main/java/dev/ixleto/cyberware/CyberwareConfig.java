package dev.ixleto.cyberware;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Настройки мода: config/cyberware.json в папке конфигов FabricLoader.
 * Нет файла — он пишется со значениями по умолчанию.
 */
public final class CyberwareConfig {

    /** Ёмкость киберware по умолчанию (на неё же рассчитаны экраны). */
    public static final int DEFAULT_MAX_CAPACITY = 100;

    private static final String FILE = "cyberware.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Holds the value between loads. Every load starts over from the default.
     */
    private static int maxCapacity = DEFAULT_MAX_CAPACITY;

    private CyberwareConfig() {
    }

    /** Читает файл настроек; если его нет — создаёт с настройками по умолчанию. */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE);
        // Resetting first means a reload of a file without the key, or a broken file, does not
        // keep the previous value.
        maxCapacity = DEFAULT_MAX_CAPACITY;
        if (Files.exists(path)) {
            try {
                // A root that is not an object, or a non-numeric maxCapacity, throws a
                // RuntimeException and falls back to the default below.
                JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has("maxCapacity")) {
                    // The value is taken as is, with no range check.
                    maxCapacity = json.get("maxCapacity").getAsInt();
                }
            } catch (IOException | RuntimeException e) {
                Cyberware.LOGGER.warn("Cyberware: не удалось прочитать {}, беру значения по умолчанию", path, e);
                maxCapacity = DEFAULT_MAX_CAPACITY;
            }
            // An existing file is never rewritten, even if it lacks the key.
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("maxCapacity", maxCapacity);
        try {
            // A failed write is only logged. The default stays in effect for this run.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Cyberware.LOGGER.warn("Cyberware: не удалось записать {}", path, e);
        }
    }

    /** Предел ёмкости импланта у игрока. */
    public static int maxCapacity() {
        return maxCapacity;
    }
}
