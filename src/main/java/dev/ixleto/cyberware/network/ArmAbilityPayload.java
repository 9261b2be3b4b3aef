/*
 * A packet with no fields under the arm_ability id, acting purely as a signal. Its unit codec
 * encodes zero bytes and every decode yields the shared INSTANCE, so one constant serves for both
 * sending and receiving.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ArmAbilityPayload() implements CustomPacketPayload {

    public static final ArmAbilityPayload INSTANCE = new ArmAbilityPayload();

    public static final Type<ArmAbilityPayload> TYPE =
            new Type<>(Cyberware.id("arm_ability"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArmAbilityPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
