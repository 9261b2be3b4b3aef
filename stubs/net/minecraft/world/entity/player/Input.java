// Stand-in for Minecraft's Input (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.player;

/** The movement keys a client holds. */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift,
                    boolean sprint) {
    public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
