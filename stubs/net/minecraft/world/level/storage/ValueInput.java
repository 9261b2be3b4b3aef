// Stand-in for Minecraft's ValueInput (the host is not available here): only what the mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Optional;

/** Reads named values from a JSON object (the stand-in's save format). */
public class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() {
        return json;
    }

    public Optional<String> getString(String key) {
        return json.has(key) ? Optional.of(json.get(key).getAsString()) : Optional.empty();
    }

    public String getStringOr(String key, String def) {
        return getString(key).orElse(def);
    }

    /**
     * A present value of the wrong type can throw here, where the game's reader gives empty or the
     * default.
     */
    public Optional<Integer> getInt(String key) {
        return json.has(key) ? Optional.of(json.get(key).getAsInt()) : Optional.empty();
    }

    public int getIntOr(String key, int def) {
        return json.has(key) ? json.get(key).getAsInt() : def;
    }

    public long getLongOr(String key, long def) {
        return json.has(key) ? json.get(key).getAsLong() : def;
    }

    public float getFloatOr(String key, float def) {
        return json.has(key) ? json.get(key).getAsFloat() : def;
    }

    public double getDoubleOr(String key, double def) {
        return json.has(key) ? json.get(key).getAsDouble() : def;
    }

    public boolean getBooleanOr(String key, boolean def) {
        return json.has(key) ? json.get(key).getAsBoolean() : def;
    }

    /** The value decoded with the codec; empty when absent or unreadable, as in the game. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!json.has(key)) return Optional.empty();
        try {
            return Optional.of(codec.decode(json.get(key)));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }
}
