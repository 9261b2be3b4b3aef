// Stand-in for Minecraft's Packet (the host is not available here): only what the mod calls.
package net.minecraft.network.protocol;

/** A packet for listener type T. */
public interface Packet<T> {
}
