// Stand-in for Minecraft's CompoundTag (the host is not available here): only what the mod calls.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Named values (strings, numbers, booleans, nested tags). */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String k, String v) {
        values.put(k, v);
    }

    public void putInt(String k, int v) {
        values.put(k, v);
    }

    public void putLong(String k, long v) {
        values.put(k, v);
    }

    public void putFloat(String k, float v) {
        values.put(k, v);
    }

    public void putDouble(String k, double v) {
        values.put(k, v);
    }

    /**
     * This stores a Boolean, so getInt or getLong on this key give empty here. The game writes a
     * byte tag of 1 or 0, which reads back as a number.
     */
    public void putBoolean(String k, boolean v) {
        values.put(k, v);
    }

    public boolean contains(String k) {
        return values.containsKey(k);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Optional<String> getString(String k) {
        return values.get(k) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public String getStringOr(String k, String def) {
        return getString(k).orElse(def);
    }

    public Optional<Integer> getInt(String k) {
        return values.get(k) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public int getIntOr(String k, int def) {
        return getInt(k).orElse(def);
    }

    public Optional<Long> getLong(String k) {
        return values.get(k) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    public long getLongOr(String k, long def) {
        return getLong(k).orElse(def);
    }

    public float getFloatOr(String k, float def) {
        return values.get(k) instanceof Number n ? n.floatValue() : def;
    }

    public double getDoubleOr(String k, double def) {
        return values.get(k) instanceof Number n ? n.doubleValue() : def;
    }

    public Optional<Boolean> getBoolean(String k) {
        Object v = values.get(k);
        if (v instanceof Boolean b) return Optional.of(b);
        if (v instanceof Number n) return Optional.of(n.intValue() != 0);
        return Optional.empty();
    }

    public boolean getBooleanOr(String k, boolean def) {
        return getBoolean(k).orElse(def);
    }

    public CompoundTag copy() {
        CompoundTag t = new CompoundTag();
        values.forEach((k, v) -> t.values.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return t;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        values.forEach((k, v) -> {
            if (v instanceof CompoundTag c) o.add(k, c.toJson());
            else if (v instanceof String s) o.addProperty(k, s);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, (Number) v);
        });
        return o;
    }

    public static CompoundTag fromJson(JsonObject o) {
        CompoundTag t = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) t.values.put(e.getKey(), fromJson(v.getAsJsonObject()));
            else {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) t.values.put(e.getKey(), p.getAsBoolean());
                else if (p.isNumber()) {
                    Number n = p.getAsNumber();
                    double d = n.doubleValue();
                    // Whole numbers come back as int or long, so a double stored as 2.0 returns as
                    // the int 2, and the result no longer equals the original. The game's NBT
                    // keeps each number's type.
                    t.values.put(e.getKey(), d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE
                            ? (Object) (Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) (long) d) : (Object) d);
                } else t.values.put(e.getKey(), p.getAsString());
            }
        }
        return t;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
