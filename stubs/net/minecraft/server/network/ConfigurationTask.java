// Stand-in for Minecraft's ConfigurationTask (the host is not available here): only what the mod calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

import java.util.function.Consumer;

/** One step of the configuration phase; the phase ends when every task is completed. */
public interface ConfigurationTask {

    void start(Consumer<Packet<?>> connection);

    Type type();

    record Type(String id) {
    }
}
