// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl (the host is not available here): only what the mod calls.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/** The server side of the configuration phase: runs the queued tasks one at a time, then joins the player. */
public class ServerConfigurationPacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    private final UUID uuid;
    private final String name;
    private final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private ConfigurationTask current;
    private boolean finished;

    public ServerConfigurationPacketListenerImpl(MinecraftServer server, Connection connection, UUID uuid, String name) {
        this.server = server;
        this.connection = connection;
        this.uuid = uuid;
        this.name = name;
    }

    public Connection getConnection() {
        return connection;
    }

    public void startConfiguration() {
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(this, server);
        startNextTask();
    }

    public void addTask(ConfigurationTask task) {
        tasks.add(task);
    }

    public void completeTask(ConfigurationTask.Type type) {
        if (current == null || !current.type().equals(type)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: "
                    + (current == null ? null : current.type()) + ", requested: " + type);
        }
        current = null;
        startNextTask();
    }

    private void startNextTask() {
        if (!connection.isConnected() || current != null || finished) return;
        current = tasks.poll();
        if (current != null) {
            current.start(connection::send);
        } else {
            finished = true;
            // Minecraft waits for the client to confirm the end of configuration before placing
            // the player; this stub places it as soon as the queue is empty.
            server.getPlayerList().placeNewPlayer(connection, uuid, name);
        }
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }
}
