package dev.ixleto.cyberware.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Неоновая вывеска: светящийся блок, вешается лицом к игроку. Размер вывески
 * в тайлах (ширина × высота) задаёт NeonBlocks.
 */
public class NeonSignBlock extends Block {

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	/** Размер (ширина × высота в тайлах) рисует модель вывески. */
	public NeonSignBlock(int width, int height, Properties properties) {
		super(properties);
		// NORTH is only the fallback. Placement always sets the facing.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Like the terminal, the sign faces back toward the placing player.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}
}
