package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.entity.vehicle.Vehicle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Per-tick driving input: copies the local player's movement key presses into the
 * controlled vehicle's local-input slot.
 */
public final class VehicleControls {
    private VehicleControls() {}

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || !(player.getControlledVehicle() instanceof Vehicle vehicle)) {
            return; // not driving a Vehicle
        }
        // This is copied every tick while driving. When not driving, nothing is written.
        vehicle.setLocalInput(player.input.keyPresses);
    }
}
