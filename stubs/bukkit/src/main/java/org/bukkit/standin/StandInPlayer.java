// Part of the stand-in for a Bukkit server, which is not served here (not a Bukkit API type): a
// simulated player; what it is sent and its kick are printed on the console.
package org.bukkit.standin;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.geysermc.geyser.api.GeyserApi;

final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final List<String> permissions;
    private volatile boolean online = true;

    StandInPlayer(StandInServer server, String name, UUID uuid, InetSocketAddress address, List<String> permissions) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.address = address;
        this.permissions = permissions;
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions listed in server.yml count here; a Bukkit server also grants default
        // permissions and those of operators.
        return permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public synchronized void kickPlayer(String message) {
        if (!online) return;
        online = false;
        server.remove(this);
        GeyserApi.api().removeConnection(uuid);
        StandInServer.print(name + " was kicked: " + message);
    }
}
