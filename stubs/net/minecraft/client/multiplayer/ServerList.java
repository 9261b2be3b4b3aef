// Stand-in for Minecraft's ServerList (the host is not available here): the saved servers, read from
// servers.json ([{"name": .., "ip": ..}]) in the game directory.
package net.minecraft.client.multiplayer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ServerList {
    private final Minecraft minecraft;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Reads servers.json as JSON, where the game's ServerList reads servers.dat as NBT; a read or
     * parse error here leaves the list empty.
     */
    public void load() {
        this.servers.clear();
        Path file = this.minecraft.gameDirectory.toPath().resolve("servers.json");
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject server = element.getAsJsonObject();
                this.servers.add(new ServerData(server.get("name").getAsString(), server.get("ip").getAsString(),
                        ServerData.Type.OTHER));
            }
        } catch (IOException | RuntimeException e) {
            this.servers.clear();
        }
    }

    public ServerData get(int index) {
        return this.servers.get(index);
    }

    public int size() {
        return this.servers.size();
    }
}
