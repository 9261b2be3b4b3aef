// Stand-in for Minecraft's TooltipDisplay (the host is not available here): only what the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponentType;

import java.util.Set;

public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());
}
