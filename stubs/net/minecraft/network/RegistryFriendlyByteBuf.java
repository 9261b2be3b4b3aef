// Stand-in for Minecraft's RegistryFriendlyByteBuf (the host is not available here): only what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The play-phase buffer (the game's registry access is the one set of registries here). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    /**
     * Takes no registry access, unlike the game's constructor, which also takes one.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
