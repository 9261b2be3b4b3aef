// Stand-in for Minecraft's InputConstants (the host is not available here): only what the mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A key of a keyboard or mouse; its name is the language key the game shows for it. */
    public record Key(Type type, int value) {
        public String getName() {
            if (this.value >= GLFW.GLFW_KEY_A && this.value <= GLFW.GLFW_KEY_Z
                    || this.value >= GLFW.GLFW_KEY_0 && this.value <= GLFW.GLFW_KEY_9) {
                return "key.keyboard." + Character.toLowerCase((char) this.value);
            }
            return switch (this.value) {
                case GLFW.GLFW_KEY_CAPS_LOCK -> "key.keyboard.caps.lock";
                case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
                case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "key.keyboard.left.shift";
                // Other keys get key.keyboard.unknown here; Minecraft names every GLFW key.
                default -> "key.keyboard.unknown";
            };
        }
    }
}
