// Stand-in for Minecraft's AbstractClientPlayer (the host is not available here): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import java.util.UUID;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.clientLevel = level;
    }

    /** The default skin the game picks from the player's UUID (by its hash: wide or slim). */
    public PlayerSkin getSkin() {
        // Only steve or alex here; the game picks among more defaults.
        boolean slim = (getUUID().hashCode() & 1) == 1;
        return PlayerSkin.insecure(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace(
                slim ? "entity/player/slim/alex" : "entity/player/wide/steve")), null, null,
                slim ? PlayerModelType.SLIM : PlayerModelType.WIDE);
    }

    @Override
    public ClientLevel level() {
        return clientLevel;
    }
}
