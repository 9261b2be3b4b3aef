// Stand-in for Minecraft's Packet (the host is not available here): only what the mod calls.
package net.minecraft.network.protocol;

/** A packet for listener type T; {@code handle} runs it on the receiving side. */
public interface Packet<T> {

    void handle(T listener);
}
