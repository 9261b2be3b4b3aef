/*
 * Mixin accessor giving read access to a container screen's left and top position and its image
 * width; callers cast a screen instance to this interface to use the getters.
 */
package dev.ixleto.cyberware.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@code AbstractContainerScreen}'s protected layout fields.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int cyberware$leftPos();

    @Accessor("topPos")
    int cyberware$topPos();

    @Accessor("imageWidth")
    int cyberware$imageWidth();
}
