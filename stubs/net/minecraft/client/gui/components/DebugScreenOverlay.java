// Stand-in for Minecraft's DebugScreenOverlay (the host is not available here): whether the F3 screen shows.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean show;

    public boolean showDebugScreen() {
        return this.show;
    }

    public void toggleOverlay() {
        this.show = !this.show;
    }
}
