/*
 * A terminal block that turns its front toward the player who places it and carries its own block
 * entity. Using it on the server opens the vehicle catalog for that player, along with the
 * terminal's position.
 */
package dev.ixleto.cyberware.block;

import dev.ixleto.cyberware.entity.vehicle.VehicleCatalog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Терминал автофиксера: смотрит на поставившего его игрока, использование
 * открывает каталог транспорта.
 */
public class AutofixerTerminalBlock extends Block implements EntityBlock {

	/**
	 * The only state property here. It is limited to the four horizontal directions.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public AutofixerTerminalBlock(Properties properties) {
		super(properties);
		// Used only as the base state. Placement always overrides FACING.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/** Экраном к игроку. */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The opposite of the direction the player is looking, so the front faces the player. For
		// example, a player looking north gets a terminal facing south.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each placed terminal gets its own AutofixerTerminalBlockEntity at that position.
		return new AutofixerTerminalBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		if (player instanceof ServerPlayer serverPlayer) {
			// The terminal position is passed along with the player. The client side only returns
			// SUCCESS.
			VehicleCatalog.open(serverPlayer, pos);
		}
		return InteractionResult.SUCCESS;
	}
}
