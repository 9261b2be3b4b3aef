// Stand-in for Minecraft's NarrationElementOutput (the host is not available here): keeps what is narrated.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(Component contents);
}
