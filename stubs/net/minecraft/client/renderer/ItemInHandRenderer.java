// Stand-in for Minecraft's ItemInHandRenderer (the host is not available here): the first-person hands'
// renderer, here only so that the mod's mixin has its target; it draws nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
