// Stand-in for Minecraft's OptionsScreen (the host is not available here): a screen that returns to its parent.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;

    public OptionsScreen(Screen lastScreen, Options options, boolean inWorld) {
        super(Component.translatable("options.title"));
        // options and inWorld are ignored here; Minecraft builds its option buttons from them.
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.lastScreen);
    }
}
