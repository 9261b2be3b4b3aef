// Stand-in for Minecraft's Blocks (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.Shapes;

/** The game's blocks the stand-in's levels are made of: air and stone (the flat ground). */
public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", new Block(props("air").noCollision()) {
        @Override
        public boolean isAirBlock() {
            return true;
        }

        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState s,
                net.minecraft.world.level.BlockGetter l, net.minecraft.core.BlockPos p,
                net.minecraft.world.phys.shapes.CollisionContext c) {
            return Shapes.empty();
        }
    });
    public static final Block STONE = register("stone", new Block(props("stone").strength(1.5F, 6.0F)));

    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
