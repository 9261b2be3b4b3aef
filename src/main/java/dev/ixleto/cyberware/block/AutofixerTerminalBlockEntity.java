/*
 * A block entity type for the autofixer terminal that holds no state of its own and only binds its
 * position and state to ModBlocks.AUTOFIXER_TERMINAL_ENTITY.
 */
package dev.ixleto.cyberware.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Блок-сущность терминала автофиксера, без собственного состояния.
 */
public class AutofixerTerminalBlockEntity extends BlockEntity {

	public AutofixerTerminalBlockEntity(BlockPos pos, BlockState state) {
		// ModBlocks must be initialised first, or this type is still null.
		super(ModBlocks.AUTOFIXER_TERMINAL_ENTITY, pos, state);
	}
}
