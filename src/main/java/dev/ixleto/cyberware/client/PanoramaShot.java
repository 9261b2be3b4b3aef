/*
 * Registers the client-only /cyberpanorama command, which arms a two-tick countdown, and a tick
 * handler that takes the shot when the countdown ends. If there is no player, or a screen is open
 * at that moment, the request is dropped rather than retried.
 */
package dev.ixleto.cyberware.client;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * {@code /cyberpanorama}: saves a panorama screenshot into a timestamped
 * folder under {@code screenshots}, two client ticks after the command runs,
 * provided no screen is open then.
 */
public final class PanoramaShot {

    /**
     * Ticks left before the shot, or −1 when nothing is pending.
     */
    private static int delay = -1;

    private PanoramaShot() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> dispatcher.register(
                ClientCommands.literal("cyberpanorama")
                        .executes(ctx -> {
                            delay = 2;
                            return 1;
                        })));
        ClientTickEvents.END_CLIENT_TICK.register(PanoramaShot::tick);
    }

    private static void tick(Minecraft client) {
        // Decrements only while pending: the first tick after the command leaves 1 and returns,
        // and the second reaches 0 and continues.
        if (delay < 0 || --delay > 0) {
            return;
        }
        delay = -1;
        // The countdown has already been cleared, so an open screen cancels this request for good.
        if (client.player == null || client.gui.screen() != null) {
            return;
        }
        final String name = "panorama_" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File folder = new File(new File(client.gameDirectory, "screenshots"), name);
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        // The returned message reports the outcome and is shown to the player as a system message.
        Component result = client.grabPanoramixScreenshot(folder);
        client.player.sendSystemMessage(result);
    }
}
