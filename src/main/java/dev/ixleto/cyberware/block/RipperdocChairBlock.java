/*
 * A two-block chair placed and removed like a bed. Placement checks that the cell ahead is free
 * and puts the foot at the clicked cell, then setPlacedBy adds the head on the server. Each half
 * watches the neighbour in the direction of its partner through updateShape and turns to air when
 * that neighbour is no longer the matching half. toOtherHalf gives that direction from FACING and
 * PART.
 */
package dev.ixleto.cyberware.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * Кресло рипердока: два блока, как кровать. Изголовье (HEAD) стоит со стороны
 * FACING от ножной части (FOOT); сносишь одну половину — пропадает и вторая.
 */
public class RipperdocChairBlock extends Block {

	/**
	 * The direction from the foot to the head.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * Tells whether this cell is the FOOT or the HEAD half.
	 */
	public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

	public RipperdocChairBlock(Properties properties) {
		super(properties);
		// Default PART is FOOT, so the state returned by placement is always the foot half.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, PART);
	}

	/** Ножная часть — где кликнули, изголовье — дальше по взгляду игрока; клетка должна быть свободна. */
	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction facing = context.getHorizontalDirection();
		// The head goes one cell further along the look direction. For example, a click that
		// places the foot at (0, 64, 0) while looking east puts the head at (1, 64, 0).
		BlockPos head = context.getClickedPos().relative(facing);
		// Returning null cancels the placement entirely, so a chair is never left with only a
		// foot.
		return context.getLevel().getBlockState(head).canBeReplaced()
				? defaultBlockState().setValue(FACING, facing)
				: null;
	}

	/** Ставит вторую половину — изголовье. */
	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		if (!level.isClientSide()) {
			// Flag 3 both updates neighbours and sends the change to clients. The head copies the
			// foot's FACING and differs only in PART.
			level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), 3);
		}
	}

	/** Соседняя половина пропала (или это уже не она) — кресло убирается целиком. */
	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
			Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
		// Changes in any other direction leave this half untouched.
		if (direction != toOtherHalf(state)) {
			return state;
		}
		// The half survives only while its partner cell holds this same block with the other PART.
		// Breaking the head turns the foot to air on its next shape update, and the same happens
		// the other way round.
		return neighborState.is(this) && neighborState.getValue(PART) != state.getValue(PART)
				? state
				: Blocks.AIR.defaultBlockState();
	}

	private static Direction toOtherHalf(BlockState state) {
		Direction facing = state.getValue(FACING);
		// The foot looks toward FACING and the head looks the opposite way. For example, with
		// FACING north the foot's partner is north and the head's partner is south.
		return state.getValue(PART) == BedPart.FOOT ? facing : facing.getOpposite();
	}
}
