// Stand-in for Minecraft's DeltaTracker (the host is not available here): only what the mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    /** A fixed partial tick, as the game hands to frames drawn outside the timer. */
    record DefaultValue(float value) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
            return this.value;
        }
    }
}
