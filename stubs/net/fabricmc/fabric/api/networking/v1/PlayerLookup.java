// Stand-in for Fabric API's PlayerLookup (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The other players in the entity's level within its type's tracking range (in chunks). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        Collection<ServerPlayer> out = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) return out;
        // Fabric uses the entity tracker; here, a height-blind square.
        double range = entity.getType().clientTrackingRange() * 16.0;
        for (ServerPlayer p : level.players()) {
            if (p == entity) continue;
            double dx = p.getX() - entity.getX(), dz = p.getZ() - entity.getZ();
            if (Math.abs(dx) <= range && Math.abs(dz) <= range) out.add(p);
        }
        return out;
    }
}
