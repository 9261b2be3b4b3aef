// Stand-in for Minecraft's Shapes (the host is not available here): only what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

public final class Shapes {
    private Shapes() {
    }

    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /**
     * A flat box stays a shape here; the game returns empty().
     */
    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }
}
