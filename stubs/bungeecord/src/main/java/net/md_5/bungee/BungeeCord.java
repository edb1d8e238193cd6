// A stand-in for the BungeeCord proxy, which is not served here (only its API is): the ProxyServer
// the plug-in sees. Members the plug-in never calls throw or return trivially.
package net.md_5.bungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.event.EventBus;
import net.md_5.bungee.protocol.ProtocolConstants;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Configuration settings;
    private final ProxyConfig config;
    private final AtomicBoolean stopping = new AtomicBoolean();
    final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();

    BungeeCord(Configuration settings) {
        this.settings = settings;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final Formatter formatter = new java.util.logging.SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The API's own plug-in loading, without its LibraryLoader (Maven resolver is not at hand).
        final Constructor constructor = new Constructor(new LoaderOptions());
        constructor.getPropertyUtils().setSkipMissingProperties(true);
        pluginManager = new PluginManager(this, new Yaml(constructor), new EventBus(logger), null);
        final boolean onlineMode = settings.getBoolean("online_mode", false);
        config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[]{ProxyConfig.class}, (p, m, a) -> switch (m.getName()) {
            case "isOnlineMode" -> onlineMode;
            case "isLogCommands", "isIpForward" -> false;
            case "getDisabledCommands" -> List.of();
            default -> throw new UnsupportedOperationException("stand-in ProxyConfig: " + m.getName());
        });
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    /** The stand-in's own: one console line, colour codes stripped, flushed at once. */
    public static synchronized void print(String line) {
        System.out.println(ChatColor.stripColor(line));
        System.out.flush();
    }

    /** The stand-in's own: the permissions of the config.yml groups of that player (always group "default"). */
    Collection<String> permissionsOf(String name, UUID uuid) {
        final List<String> groups = new ArrayList<>(List.of("default"));
        if (name.indexOf('.') < 0) groups.addAll(settings.getStringList("groups." + name));
        groups.addAll(settings.getStringList("groups." + uuid));
        final List<String> permissions = new ArrayList<>();
        groups.forEach(group -> permissions.addAll(settings.getStringList("permissions." + group)));
        return permissions;
    }

    /** The stand-in's own: disables the plug-ins (last loaded first) and exits. */
    void shutdown(String message) {
        if (!stopping.compareAndSet(false, true)) return;
        if (message != null) print(message);
        final List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
        }
        scheduler.shutdown();
        System.exit(0);
    }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return "stand-in"; }
    /**
     * Only "no_permission" is translated; any other key comes back unchanged and the arguments are
     * ignored, whereas BungeeCord formats every key from its message bundle with the arguments.
     */
    @Override public String getTranslation(String name, Object... args) {
        return "no_permission".equals(name) ? ChatColor.RED + "You do not have permission to execute this command!" : name;
    }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return Collections.unmodifiableCollection(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return name == null ? null : players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }
    /**
     * No servers are known here: getServers is always empty and getServerInfo gives null for every
     * name, whereas BungeeCord returns the servers from its config.yml.
     */
    @Override public Map<String, ServerInfo> getServers() { return Map.of(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop() { shutdown("Stopping the proxy"); }
    /**
     * The reason is ignored and no player is kicked before the plug-ins are disabled; BungeeCord
     * disconnects every player with the given reason.
     */
    @Override public void stop(String reason) { shutdown("Stopping the proxy"); }
    /**
     * Channels are not recorded, so getChannels is always empty, unlike BungeeCord, which keeps
     * the registered channel names.
     */
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return List.of(); }
    @Override public String getGameVersion() { return ProtocolConstants.SUPPORTED_VERSIONS.get(ProtocolConstants.SUPPORTED_VERSIONS.size() - 1); }
    @Override public int getProtocolVersion() { return ProtocolConstants.SUPPORTED_VERSION_IDS.get(ProtocolConstants.SUPPORTED_VERSION_IDS.size() - 1); }
    @Override public ServerInfo constructServerInfo(String n, InetSocketAddress a, String m, boolean r) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String n, SocketAddress a, String m, boolean r) { throw new UnsupportedOperationException(); }
    @Override public CommandSender getConsole() { return ConsoleCommandSender.getInstance(); }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    @Override public void broadcast(String message) {
        getConsole().sendMessage(message);
        players.values().forEach(p -> p.sendMessage(message));
    }
    @Override public void broadcast(BaseComponent... message) { broadcast(BaseComponent.toLegacyText(message)); }
    @Override public void broadcast(BaseComponent message) { broadcast(message.toLegacyText()); }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
