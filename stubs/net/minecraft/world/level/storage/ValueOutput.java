// Stand-in for Minecraft's ValueOutput (the host is not available here): only what the mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import org.jspecify.annotations.Nullable;

/** Writes named values into a JSON object (the stand-in's save format). */
public class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() {
        return json;
    }

    public void putString(String key, String v) {
        json.addProperty(key, v);
    }

    public void putInt(String key, int v) {
        json.addProperty(key, v);
    }

    public void putLong(String key, long v) {
        json.addProperty(key, v);
    }

    public void putFloat(String key, float v) {
        json.addProperty(key, v);
    }

    public void putDouble(String key, double v) {
        json.addProperty(key, v);
    }

    public void putBoolean(String key, boolean v) {
        json.addProperty(key, v);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        json.add(key, codec.encode(value));
    }

    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }
}
