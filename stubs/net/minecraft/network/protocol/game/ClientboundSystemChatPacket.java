// Stand-in for Minecraft's ClientboundSystemChatPacket (the host is not available here): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A system message (chat, or the action bar when overlay). */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
