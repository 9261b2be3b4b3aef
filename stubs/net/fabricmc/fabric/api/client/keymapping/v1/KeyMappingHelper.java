// Stand-in for Fabric API's KeyMappingHelper (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : MODDED) {
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Attempted to register two key mappings with the name " + mapping.getName());
            }
        }
        MODDED.add(mapping);
        return mapping;
    }

    /** The key mappings registered so far, in order. */
    public static List<KeyMapping> registered() {
        return List.copyOf(MODDED);
    }
}
