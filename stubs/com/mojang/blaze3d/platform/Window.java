// Stand-in for Minecraft's Window (the host is not available here): a window size and GUI scale, no window is opened.
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(this.width / (double) this.guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(this.height / (double) this.guiScale);
    }
}
