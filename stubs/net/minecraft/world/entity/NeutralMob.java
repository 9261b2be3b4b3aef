// Stand-in for Minecraft's NeutralMob (the host is not available here): a mob that attacks only when angered.
package net.minecraft.world.entity;

public interface NeutralMob {
}
