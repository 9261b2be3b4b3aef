// Stand-in for Minecraft's FloatGoal (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Swims up in water; the stand-in's levels have no water, so it never runs. */
public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
        setFlags(java.util.EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
