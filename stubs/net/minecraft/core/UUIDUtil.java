// Stand-in for Minecraft's UUIDUtil (the host is not available here): only what the mod calls.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** As in the game: four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.of(u -> {
        JsonArray a = new JsonArray();
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        a.add((int) (m >> 32));
        a.add((int) m);
        a.add((int) (l >> 32));
        a.add((int) l);
        return a;
    }, j -> {
        JsonArray a = j.getAsJsonArray();
        if (a.size() != 4) throw new IllegalArgumentException("UUID needs 4 ints: " + a);
        long m = (long) a.get(0).getAsInt() << 32 | a.get(1).getAsInt() & 0xFFFFFFFFL;
        long l = (long) a.get(2).getAsInt() << 32 | a.get(3).getAsInt() & 0xFFFFFFFFL;
        return new UUID(m, l);
    });

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
