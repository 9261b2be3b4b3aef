// Stand-in for Minecraft's BlockState (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A block with values for its properties; states are shared, so == compares them. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private List<BlockState> siblings;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    void link(List<BlockState> all) {
        this.siblings = all;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean canBeReplaced() {
        // Only air counts as replaceable in this stub, while in the game other blocks such as tall
        // grass or water can be replaced by placement too.
        return isAir();
    }

    public java.util.Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Value " + value + " not allowed for " + p);
        for (BlockState s : siblings) {
            if (s.values.get(p).equals(value)) {
                boolean same = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                    if (e.getKey() != p && !Objects.equals(s.values.get(e.getKey()), e.getValue())) {
                        same = false;
                        break;
                    }
                }
                if (same) return s;
            }
        }
        throw new IllegalStateException("No state for " + p + "=" + value);
    }

    /** Sets a property from its value name (unknown names leave the state as it is). */
    public <T extends Comparable<T>> BlockState setValueByName(Property<T> p, String name) {
        return p.getValue(name).map(v -> setValue(p, v)).orElse(this);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return block.getCollisionShape(this, level, pos, ctx);
    }

    /** Whether the face is a full side (the block's collision box covers it). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // This stub ignores the face: it is true only when a single collision box fills the whole
        // unit cube. The game instead checks whether the block's support shape covers that one
        // face, so there the bottom of a slab counts as sturdy.
        for (net.minecraft.world.phys.AABB b : getCollisionShape(level, pos).toAabbs()) {
            if (b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1) return true;
        }
        return false;
    }

    public int getLightEmission() {
        return block.properties().lightEmission(this);
    }

    public boolean emissiveRendering(BlockGetter level, BlockPos pos) {
        return block.properties().emissive(this, level, pos);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                  BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return block.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
