// Stand-in for Minecraft's InterpolationHandler (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

/** Moves an entity toward a received position; the client's copies here take the server's position directly. */
public class InterpolationHandler {
    /**
     * Does nothing here; Minecraft's handler steps the entity toward its target.
     */
    public InterpolationHandler(Entity entity, int steps) {
    }

    public void interpolate() {
    }
}
