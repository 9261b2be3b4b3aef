/*
 * Carries a deck slot number, a script name and an insert flag under the deck_script id. The name
 * travels as UTF-8 text in the same form as ScriptItem.scriptName, which is the key
 * ModScripts.byName resolves and returns null for when unknown; the slot is a VarInt with no range
 * check here.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Insert ({@code insert=true}) or uninstall the named script in the given deck slot.
 */
public record DeckScriptPayload(int slot, String scriptName, boolean insert) implements CustomPacketPayload {

    public static final Type<DeckScriptPayload> TYPE = new Type<>(Cyberware.id("deck_script"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeckScriptPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DeckScriptPayload::slot,
            ByteBufCodecs.STRING_UTF8, DeckScriptPayload::scriptName,
            ByteBufCodecs.BOOL, DeckScriptPayload::insert,
            DeckScriptPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
