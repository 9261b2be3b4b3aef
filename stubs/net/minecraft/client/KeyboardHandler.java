// Stand-in for Minecraft's KeyboardHandler (the host is not available here): a key pressed or released.
// With a screen open the screen gets the press; otherwise the key mappings bound to the key do.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action: GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT. */
    public void keyPress(long window, int action, KeyEvent event) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(key, false);
            return;
        }
        // The game toggles on F3's release instead, unless F3 joined a key combo.
        if (action == GLFW.GLFW_PRESS && event.key() == GLFW.GLFW_KEY_F3) {
            this.minecraft.getDebugOverlay().toggleOverlay();
        }
        Screen screen = this.minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        KeyMapping.set(key, true);
        if (action == GLFW.GLFW_PRESS) {
            KeyMapping.click(key);
        }
    }
}
