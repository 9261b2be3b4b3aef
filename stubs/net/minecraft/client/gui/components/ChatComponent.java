// Stand-in for Minecraft's ChatComponent (the host is not available here): the chat's messages, newest last.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        this.messages.add(message);
    }

    public List<Component> messages() {
        return List.copyOf(this.messages);
    }
}
