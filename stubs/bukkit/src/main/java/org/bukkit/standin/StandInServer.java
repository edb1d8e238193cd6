// Part of the stand-in for a Bukkit server, which is not served here (not a Bukkit API type): a
// runnable server. Started in a server folder, it reads server.yml (online-mode, and permissions:
// {<player>: [<permission>...]}), loads plugins/*.jar by their plugin.yml, enables them, prints
// "Done! Server started" and reads console lines:
//   login <name> <address>    a Java player joins (PlayerJoinEvent), then "<name> joined"
//   bedrock <name> <address>  the same through Geyser: the player is "." + name
//   end                       disables the plug-ins and exits
// Anything else is answered with "Unknown command: <line>". Printed text has its § codes stripped.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.geysermc.geyser.api.GeyserApi;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    private static final Pattern COLOR = Pattern.compile("§.?");

    private final File folder = new File(".");
    private final boolean onlineMode;
    private final Map<?, ?> permissions;
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable task) {
            final Thread thread = new Thread(task, "Craft Scheduler Thread - " + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private boolean stopping;

    private record Handler(Listener listener, Method method, org.bukkit.event.EventPriority priority) {
    }

    private StandInServer(Map<?, ?> settings) {
        onlineMode = Boolean.TRUE.equals(settings.get("online-mode"));
        permissions = settings.get("permissions") instanceof Map ? (Map<?, ?>) settings.get("permissions") : Map.of();
    }

    public static void main(String[] args) throws Exception {
        final File settingsFile = new File("server.yml");
        final Object settings = settingsFile.exists()
                ? new Yaml(new SafeConstructor(new LoaderOptions())).load(Files.readString(settingsFile.toPath(), StandardCharsets.UTF_8)) : null;
        final StandInServer server = new StandInServer(settings instanceof Map ? (Map<?, ?>) settings : Map.of());
        Bukkit.setServer(server);
        server.onMainThread(server::loadPlugins);
        print("Done! Server started");
        final BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            final String command = line.trim();
            if (!command.isEmpty()) server.onMainThread(() -> server.dispatch(command));
        }
        server.shutdown();
    }

    /** Prints a line with its colour codes stripped. */
    static void print(String text) {
        System.out.println(COLOR.matcher(String.valueOf(text)).replaceAll(""));
    }

    private void onMainThread(Runnable task) throws Exception {
        mainThread.submit(task).get();
    }

    private void loadPlugins() {
        final File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                try {
                    plugins.add(StandInPluginLoader.load(this, jar));
                } catch (Throwable ex) {
                    print("Could not load '" + jar.getPath() + "' in folder 'plugins'");
                    ex.printStackTrace();
                }
            }
        }
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onLoad();
            } catch (Throwable ex) {
                print("Error occurred while loading " + plugin.getDescription().getName());
                ex.printStackTrace();
            }
        }
        for (JavaPlugin plugin : new ArrayList<>(plugins)) {
            print("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (Throwable ex) {
                print("Error occurred while enabling " + plugin.getDescription().getName());
                ex.printStackTrace();
            }
        }
    }

    private void dispatch(String line) {
        final String[] args = line.split("\\s+");
        if (args[0].equals("end")) {
            shutdown();
        } else if ((args[0].equals("login") || args[0].equals("bedrock")) && args.length >= 3) {
            join(args[0].equals("bedrock"), args[1], args[2]);
        } else {
            print("Unknown command: " + line);
        }
    }

    /**
     * A player joins: it is online (and, from Bedrock, registered with Geyser) before
     * PlayerJoinEvent is fired.
     */
    private void join(boolean bedrock, String name, String address) {
        final String playerName = bedrock ? GeyserApi.api().usernamePrefix() + name : name;
        // The UUID is always the offline-mode one derived from the player name, even when
        // server.yml sets online-mode, whereas a real online-mode server takes the account's UUID
        // from the session service.
        final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        if (bedrock) GeyserApi.api().addConnection(uuid, name);
        final List<String> granted = new ArrayList<>();
        if (permissions.get(playerName) instanceof List) for (Object permission : (List<?>) permissions.get(playerName)) granted.add(String.valueOf(permission));
        final StandInPlayer player = new StandInPlayer(this, playerName, uuid, toAddress(address), granted);
        final StandInPlayer old = players.put(playerName.toLowerCase(), player);
        if (old != null) old.kickPlayer("You logged in from another location");
        callEvent(new PlayerJoinEvent(player, playerName + " joined the game"));
        print(playerName + " joined");
    }

    /**
     * Only IP literals give a resolved address, without any name lookup; anything else stays
     * unresolved.
     */
    private static InetSocketAddress toAddress(String address) {
        try {
            if (address.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
                final byte[] bytes = new byte[4];
                final String[] parts = address.split("\\.");
                for (int i = 0; i < 4; i++) {
                    final int part = Integer.parseInt(parts[i]);
                    if (part > 255) throw new IllegalArgumentException(address);
                    bytes[i] = (byte) part;
                }
                return new InetSocketAddress(InetAddress.getByAddress(bytes), 25565);
            }
            // A host with a colon is taken only as an IPv6 literal.
            if (address.contains(":")) return new InetSocketAddress(InetAddress.getByName(address), 25565);
        } catch (Exception ignored) { }
        return InetSocketAddress.createUnresolved(address, 25565);
    }

    void remove(StandInPlayer player) {
        players.remove(player.getName().toLowerCase(), player);
    }

    private void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (Throwable ex) {
                print("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.listener().getClass().getName());
                (ex.getCause() != null ? ex.getCause() : ex).printStackTrace();
            }
        }
    }

    /**
     * Only public methods are scanned, the plugin argument is ignored and ignoreCancelled is never
     * checked when events are called; Bukkit also registers non-public handler methods, skips
     * cancelled events for ignoreCancelled handlers and throws IllegalPluginAccessException when
     * the plug-in is not enabled.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            final EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, method, annotation.priority()));
        }
        final List<Handler> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(Handler::priority));
        handlers.clear();
        handlers.addAll(sorted);
    }

    /**
     * Both scheduling methods ignore the plugin argument; Bukkit's scheduler throws
     * IllegalPluginAccessException for a plug-in that is not enabled.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(mainThread, task);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(asyncPool, task);
    }

    private static BukkitTask schedule(ExecutorService executor, Runnable task) {
        final Future<?> future = executor.submit(() -> {
            try {
                task.run();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        });
        return () -> future.cancel(false);
    }

    /**
     * Disables the plug-ins (on the main thread, in reverse order, once) and exits with 0.
     */
    @Override
    public void shutdown() {
        synchronized (this) {
            if (stopping) return;
            stopping = true;
        }
        final Runnable disable = () -> {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                final JavaPlugin plugin = plugins.get(i);
                print("Disabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
                try {
                    plugin.onDisable();
                } catch (Throwable ex) {
                    print("Error occurred while disabling " + plugin.getDescription().getName());
                    ex.printStackTrace();
                }
            }
            System.out.flush();
            System.exit(0);
        };
        if (Thread.currentThread().getName().equals("Server thread")) disable.run();
        else {
            mainThread.submit(disable);
            try {
                mainThread.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
            System.exit(0);
        }
    }

    /**
     * A fixed string, unlike a real server, whose version string names its own build.
     */
    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    /**
     * The map key is the lower-cased name, but the stored name must then match the argument's case
     * exactly: with "Steve" online, getPlayerExact("steve") finds the entry, fails the equals
     * check and returns null, whereas Bukkit's getPlayerExact ignores case.
     */
    @Override
    public Player getPlayerExact(String name) {
        final StandInPlayer player = name == null ? null : players.get(name.toLowerCase());
        return player != null && player.getName().equals(name) ? player : null;
    }

    @Override
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
