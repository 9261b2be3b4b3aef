// Stand-in for Minecraft's KeyboardInput (the host is not available here): movement keys read from the options' key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        this.keyPresses = new Input(this.options.keyUp.isDown(), this.options.keyDown.isDown(), this.options.keyLeft.isDown(),
                this.options.keyRight.isDown(), this.options.keyJump.isDown(), this.options.keyShift.isDown(),
                this.options.keySprint.isDown());
    }
}
