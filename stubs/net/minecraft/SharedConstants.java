// Stand-in for Minecraft's SharedConstants (the host is not available here): only what the mod calls.
package net.minecraft;

public final class SharedConstants {
    /**
     * A fixed version here; the game reports its running build.
     */
    private static final WorldVersion CURRENT = new WorldVersion("26.1", 775);

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }

    /** The game's version name and network protocol number. */
    public record WorldVersion(String name, int protocolVersion) {
    }
}
