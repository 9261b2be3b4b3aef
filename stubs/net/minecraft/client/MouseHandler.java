// Stand-in for Minecraft's MouseHandler (the host is not available here): the pointer's position and its
// button presses, which go to the open screen at the pointer's GUI-scaled position.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public void onButton(long window, MouseButtonInfo info, int action) {
        Screen screen = this.minecraft.gui.screen();
        if (screen != null && action == GLFW.GLFW_PRESS) {
            Window w = this.minecraft.getWindow();
            screen.mouseClicked(new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), info), false);
        }
    }

    public double getScaledXPos(Window window) {
        return this.xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return this.ypos * window.getGuiScaledHeight() / window.getHeight();
    }
}
