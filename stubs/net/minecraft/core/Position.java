// Stand-in for Minecraft's Position (the host is not available here): only what the mod calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
