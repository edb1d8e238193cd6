// A stand-in for the BungeeCord proxy, which is not served here: `java -jar bungeecord-server.jar`
// in a server folder reads config.yml, loads plugins/*.jar through the API's own PluginManager and
// takes console lines from standard input (login, bedrock, ping, as, end, or a console command).
package net.md_5.bungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.geysermc.geyser.api.GeyserApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class StandInProxy {

    /** How long a console line waits for plug-ins holding a login or ping event (registerIntent). */
    private static final long EVENT_WAIT_SECONDS = 60;

    private final BungeeCord proxy;
    private final PluginManager plugins;

    private StandInProxy(BungeeCord proxy) {
        this.proxy = proxy;
        this.plugins = proxy.getPluginManager();
    }

    public static void main(String[] args) throws Exception {
        final File configFile = new File("config.yml");
        final Configuration settings = configFile.isFile()
                ? ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile) : new Configuration();
        final BungeeCord proxy = new BungeeCord(settings);
        ProxyServer.setInstance(proxy);
        final File folder = proxy.getPluginsFolder();
        folder.mkdirs();
        proxy.getPluginManager().detectPlugins(folder);
        proxy.getPluginManager().loadPlugins();
        proxy.getPluginManager().enablePlugins();
        BungeeCord.print("Done! Proxy started");
        new StandInProxy(proxy).console();
    }

    private void console() throws Exception {
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            try {
                if ("end".equals(line)) break;
                handle(line, line.split(" +"));
            } catch (Throwable t) {
                proxy.getLogger().log(Level.WARNING, "Error on console line: " + line, t);
            }
        }
        proxy.shutdown(null);
    }

    private void handle(String line, String[] words) throws Exception {
        switch (words[0]) {
            case "login", "bedrock" -> {
                if (words.length < 3) BungeeCord.print("Usage: " + words[0] + " <name> <address>" + (words[0].equals("login") ? " [hostname]" : ""));
                else login(words[1], words[2], words.length > 3 ? words[3] : "localhost", words[0].equals("bedrock"));
            }
            case "ping" -> {
                if (words.length < 2) BungeeCord.print("Usage: ping <address>");
                else ping(words[1]);
            }
            case "as" -> {
                final String[] parts = line.split(" +", 3);
                final ProxiedPlayer player = parts.length < 3 ? null : proxy.getPlayer(parts[1]);
                if (player == null) BungeeCord.print(parts.length < 3 ? "Usage: as <name> <command line>" : "No such player online: " + parts[1]);
                else dispatch(player, parts[2]);
            }
            default -> dispatch(ConsoleCommandSender.getInstance(), line);
        }
    }

    private void dispatch(net.md_5.bungee.api.CommandSender sender, String line) {
        final String command = line.startsWith("/") ? line.substring(1) : line;
        if (!plugins.dispatchCommand(sender, command)) BungeeCord.print("Unknown command: " + command);
    }

    /** The real proxy's order: PreLoginEvent, LoginEvent, the player goes online, PostLoginEvent. */
    private void login(String name, String address, String hostname, boolean bedrock) throws Exception {
        final String fullName = bedrock ? GeyserApi.api().usernamePrefix() + name : name;
        // The UUID is always the offline-mode one derived from the name, even when config.yml sets
        // online_mode, whereas an online-mode BungeeCord uses the account's UUID from the session
        // service.
        final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + fullName).getBytes(StandardCharsets.UTF_8));
        if (bedrock) GeyserApi.api().addConnection(uuid, name);
        final StandInConnection connection = new StandInConnection(proxy, fullName, uuid, address, hostname);
        final CompletableFuture<Void> done = new CompletableFuture<>();
        plugins.callEvent(new PreLoginEvent(connection.pending, (preLogin, error) -> {
            if (refused(connection, preLogin.isCancelled(), preLogin.getCancelReasonComponents(), done)) return;
            connection.identified = true;
            plugins.callEvent(new LoginEvent(connection.pending, (login, error2) -> {
                if (refused(connection, login.isCancelled(), login.getCancelReasonComponents(), done)) return;
                // The older session with this name is always disconnected; BungeeCord does that
                // only in online mode and otherwise refuses the new login instead.
                final ProxiedPlayer old = proxy.getPlayer(fullName);
                if (old != null) old.disconnect("You are already connected to this proxy!");
                proxy.players.put(fullName.toLowerCase(Locale.ROOT), connection.player);
                plugins.callEvent(new PostLoginEvent(connection.player, null, (postLogin, error3) -> {
                    if (connection.connected) BungeeCord.print(fullName + " joined");
                    done.complete(null);
                }));
            }));
        }));
        done.get(EVENT_WAIT_SECONDS, TimeUnit.SECONDS);
    }

    private static boolean refused(StandInConnection connection, boolean cancelled, BaseComponent[] reason, CompletableFuture<Void> done) {
        if (cancelled) connection.kick(reason == null ? "" : net.md_5.bungee.api.ChatColor.stripColor(BaseComponent.toPlainText(reason)));
        if (connection.connected) return false;
        done.complete(null);
        return true;
    }

    private void ping(String address) throws Exception {
        final StandInConnection connection = new StandInConnection(proxy, null, null, address, "localhost");
        // Maximum players is fixed at 1, whereas BungeeCord takes it from the listener's settings
        // in config.yml.
        final ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord " + proxy.getGameVersion(), proxy.getProtocolVersion()),
                new ServerPing.Players(1, proxy.getOnlineCount(), null), new TextComponent("A Minecraft Proxy"), null);
        final CompletableFuture<ServerPing> done = new CompletableFuture<>();
        plugins.callEvent(new ProxyPingEvent(connection.pending, ping, (event, error) -> done.complete(event.getResponse())));
        final BaseComponent description = done.get(EVENT_WAIT_SECONDS, TimeUnit.SECONDS).getDescriptionComponent();
        BungeeCord.print("MOTD: " + (description == null ? "" : description.toPlainText()));
    }
}
