/*
 * A block carrying a difficulty level from 1 to 3 that opens a breach session for the server
 * player who uses it without an item.
 */
package dev.ixleto.cyberware.block;

import dev.ixleto.cyberware.implant.Breach;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Точка доступа: использование открывает взлом (Breach protocol) её уровня сложности.
 */
public class AccessPointBlock extends Block {

	/** Уровень сложности, 1..3 — как в стэках творческой вкладки. */
	public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

	public AccessPointBlock(Properties properties) {
		super(properties);
		// A freshly placed block starts at level 1. Other levels come only from block states that
		// already carry a different LEVEL value.
		registerDefaultState(stateDefinition.any().setValue(LEVEL, 1));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(LEVEL);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		if (player instanceof ServerPlayer serverPlayer) {
			// Only runs on the server. The block position and the stored level are passed to
			// Breach.open.
			Breach.open(serverPlayer, pos, state.getValue(LEVEL));
		}
		// Returned on both sides, so the client counts the use as handled even though only the
		// server opens the breach.
		return InteractionResult.SUCCESS;
	}
}
