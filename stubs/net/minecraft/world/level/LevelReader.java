// Stand-in for Minecraft's LevelReader (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();
}
