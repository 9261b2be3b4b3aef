// Stand-in for Minecraft's MouseHandler (the host is not available here): the pointer's position, its
// button presses and the wheel, which go to the open screen at the pointer's GUI-scaled position.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.Connection;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private long lastClickTime;
    private int lastClickButton = -1;
    private double lastClickX;
    private double lastClickY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** A press goes to the open screen; a second press of the same button at the same point within 250 ms is a double click. */
    public void onButton(long window, MouseButtonInfo info, int action) {
        Screen screen = this.minecraft.gui.screen();
        // Releases, and clicks with no screen open, are dropped here; the game passes releases to
        // the screen and clicks to key mappings.
        if (screen != null && action == GLFW.GLFW_PRESS) {
            Window w = this.minecraft.getWindow();
            long now = Util.getMillis();
            boolean doubleClick = info.button() == lastClickButton && now - lastClickTime < 250L
                    && xpos == lastClickX && ypos == lastClickY;
            lastClickTime = now;
            lastClickButton = info.button();
            lastClickX = xpos;
            lastClickY = ypos;
            screen.mouseClicked(new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), info), doubleClick);
        }
    }

    /** The wheel scrolls the open screen at the pointer; with none open it moves the hotbar selection, which the server is told. */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = this.minecraft.gui.screen();
        Window w = this.minecraft.getWindow();
        if (screen != null) {
            screen.mouseScrolled(getScaledXPos(w), getScaledYPos(w), xOffset, yOffset);
        } else if (this.minecraft.player != null && yOffset != 0) {
            Inventory inventory = this.minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(yOffset), 9));
            Connection c = this.minecraft.getConnection();
            if (c != null && c.getPlayer() != null) c.getPlayer().getInventory().setSelectedSlot(inventory.getSelectedSlot());
        }
    }

    public double getScaledXPos(Window window) {
        return this.xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return this.ypos * window.getGuiScaledHeight() / window.getHeight();
    }
}
