// Stand-in for Minecraft's MouseButtonInfo (the host is not available here): only what the mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
