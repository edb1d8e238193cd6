// A stand-in for the BungeeCord proxy's connections, which are not served here: one client, seen
// as a PendingConnection while logging in and as a ProxiedPlayer once online (both are
// java.lang.reflect.Proxy objects answering only the members the plug-in calls).
package net.md_5.bungee;

import com.google.common.net.InetAddresses;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import org.geysermc.geyser.api.GeyserApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class StandInConnection implements InvocationHandler {

    private final BungeeCord proxy;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final InetSocketAddress virtualHost;
    private final Collection<String> permissions;
    final PendingConnection pending;
    final ProxiedPlayer player;
    volatile boolean identified;
    volatile boolean connected = true;

    StandInConnection(BungeeCord proxy, String name, UUID uuid, String address, String hostname) {
        this.proxy = proxy;
        this.name = name;
        this.uuid = uuid;
        // The client port is fixed at 52000 and the virtual host's at 25565, whereas BungeeCord's
        // connections report the ports actually used.
        this.address = InetAddresses.isInetAddress(address) ? new InetSocketAddress(InetAddresses.forString(address), 52000)
                : InetSocketAddress.createUnresolved(address, 52000);
        this.virtualHost = InetSocketAddress.createUnresolved(hostname, 25565);
        this.permissions = name == null ? List.of() : proxy.permissionsOf(name, uuid);
        this.pending = (PendingConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PendingConnection.class}, this);
        this.player = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ProxiedPlayer.class}, this);
    }

    private static String text(Object message) {
        final String text = message instanceof BaseComponent[] components ? BaseComponent.toPlainText(components)
                : message instanceof BaseComponent component ? component.toPlainText() : String.valueOf(message);
        return ChatColor.stripColor(text);
    }

    /** Closes the connection: an online player leaves the player list. */
    synchronized void kick(String reason) {
        if (!connected) return;
        connected = false;
        final boolean online = name != null && proxy.players.remove(name.toLowerCase(Locale.ROOT), player);
        if (uuid != null) GeyserApi.api().removeConnection(uuid);
        BungeeCord.print(name + " was kicked: " + reason);
        if (online) proxy.getPluginManager().callEvent(new PlayerDisconnectEvent(player));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        final Object last = args == null || args.length == 0 ? null : args[args.length - 1];
        switch (method.getName()) {
            case "getName", "getDisplayName", "toString": return name;
            case "getUniqueId": return identified ? uuid : null;
            case "getUUID": return identified ? uuid.toString().replace("-", "") : null;
            case "getAddress", "getSocketAddress": return address;
            case "getVirtualHost": return virtualHost;
            // Always the newest supported protocol, not the client's own protocol version as in
            // BungeeCord.
            case "getVersion": return proxy.getProtocolVersion();
            case "isOnlineMode": return proxy.getConfig().isOnlineMode();
            case "isConnected": return connected;
            case "getPendingConnection": return pending;
            case "hasPermission": return permissions.contains((String) last);
            case "getPermissions": return List.copyOf(permissions);
            case "equals": return self == last;
            case "hashCode": return System.identityHashCode(self);
            case "disconnect":
                kick(text(last));
                return null;
            case "sendMessage":
                BungeeCord.print("[" + name + "] " + text(last));
                return null;
            case "sendMessages":
                for (String line : (String[]) last) BungeeCord.print("[" + name + "] " + text(line));
                return null;
            default:
                throw new UnsupportedOperationException("stand-in connection: " + method.getName());
        }
    }
}
