// Stand-in for Minecraft's KeyEvent (the host is not available here): only what the mod calls.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
