// Stand-in for Minecraft's Explosion (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();

    float radius();
}
