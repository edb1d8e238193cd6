/*
 * Routes plugin services to either the Bukkit or the BungeeCord implementation, chosen once when
 * the class is first loaded. The services are async tasks, console and user errors, permission
 * checks, callbacks and version lookup. The static initializer probes for each platform's main
 * class, then caches that platform's Main instance and its helpers. It shuts down and throws if
 * neither platform is found or a helper is missing. Each public method then branches on the cached
 * flags, so the platform's Main instance must already exist before any method here is first
 * called.
 */
package mc.cytabex.hu.utils;

import folia.cytabex.hu.FoliaPlatformUtils;

import java.util.function.Consumer;

import mc.cytabex.hu.createconf.CacheConf;

public class PlatformUtils {

    private static boolean CHECK_BUKKIT;
    private static boolean CHECK_BUNGEECORD;
    private static bukkit.cytabex.hu.Main bukkitMain;
    private static cord.cytabex.hu.Main cordMain;
    private static bukkit.cytabex.hu.utils.RandomUtils bukkitRandomUtils;
    private static cord.cytabex.hu.utils.RandomUtils cordRandomUtils;
    private static bukkit.cytabex.hu.utils.TaskUtils bukkitTaskUtils;
    private static cord.cytabex.hu.utils.TaskUtils cordTaskUtils;

    static {
        // Bukkit is probed first. If it loads, the BungeeCord probe never runs and
        // CHECK_BUNGEECORD keeps its default false, so at most one flag is true.
        if ((CHECK_BUKKIT = ClassUtils.checkPlatform("org.bukkit.Bukkit"))) {
            bukkitMain = bukkit.cytabex.hu.Main.getInstance();
            bukkitRandomUtils = bukkitMain.getRandomUtils();
            bukkitTaskUtils = bukkitMain.getTaskUtils();
            cordMain = null;
            cordRandomUtils = null;
            cordTaskUtils = null;
        } else if ((CHECK_BUNGEECORD = ClassUtils.checkPlatform("net.md_5.bungee.BungeeCord"))) {
            cordMain = cord.cytabex.hu.Main.getInstance();
            cordRandomUtils = cordMain.getRandomUtils();
            cordTaskUtils = cordMain.getTaskUtils();
            bukkitMain = null;
            bukkitRandomUtils = null;
            bukkitTaskUtils = null;
        } else {
            // Shutdown runs before the throw. Because the exception escapes a static initializer,
            // every later use of this class fails as well.
            ShutdownUtils.shutdown();
            throw new ClassCastException("Platform not detected!");
        }

        // Catches a Main instance that exists but has not built its helpers, which would otherwise
        // surface only when a forwarding method dereferences the null helper.
        if ((CHECK_BUKKIT && (bukkitRandomUtils == null || bukkitTaskUtils == null))
                || (CHECK_BUNGEECORD && (cordRandomUtils == null || cordTaskUtils == null))) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("PlatformUtils class failed to load!");
        }
    }

    public static String getCurrentVersion() {
        if (CHECK_BUKKIT) {
            // On Bukkit the version comes from the Folia helper, not from the Bukkit main
            // instance.
            return FoliaPlatformUtils.getVersion();
        }
        if (CHECK_BUNGEECORD) {
            return cordMain.DESCRIPTION.getVersion();
        }
        throw new ClassCastException("Platform not detected!");
    }

    public static boolean runTaskAsynchronously(Runnable code) {
        if (CHECK_BUKKIT) {
            return bukkitTaskUtils.runTaskAsynchronously(code);
        }
        if (CHECK_BUNGEECORD) {
            return cordTaskUtils.runTaskAsynchronously(code);
        }
        throw new ClassCastException("Platform not detected!");
    }

    public static void sendError(String text) {
        if (CHECK_BUKKIT) {
            bukkitRandomUtils.sendConsoleError(text, null, false);
            return;
        }
        if (CHECK_BUNGEECORD) {
            cordRandomUtils.sendConsoleError(text, null, false);
            return;
        }
        throw new ClassCastException("Platform not detected!");
    }

    public static void sendError(String text, Exception exception) {
        if (CHECK_BUKKIT) {
            bukkitRandomUtils.sendConsoleError(text, exception, false);
            return;
        }
        if (CHECK_BUNGEECORD) {
            cordRandomUtils.sendConsoleError(text, exception, false);
            return;
        }
        throw new ClassCastException("Platform not detected!");
    }

    public static void sendError(Object user, String text) {
        if (CHECK_BUKKIT) {
            bukkitRandomUtils.sendError(user, text);
            return;
        }
        if (CHECK_BUNGEECORD) {
            cordRandomUtils.sendError(user, text);
            return;
        }
        throw new ClassCastException("Platform not detected!");
    }

    public static boolean hasPermission(Object user, String text) {
        if (CHECK_BUKKIT) {
            return bukkitRandomUtils.hasPermission(user, text);
        }
        if (CHECK_BUNGEECORD) {
            return cordRandomUtils.hasPermission(user, text);
        }
        throw new ClassCastException("Platform not detected!");
    }

    /**
     * On BungeeCord the consumer runs at once on the calling thread and checkSynchronously is
     * ignored. On Bukkit that choice is left to the Bukkit helper.
     */
    public static <Value> boolean callback(Consumer<Value> consumer, Value value, boolean checkSynchronously) {
        if (CHECK_BUKKIT) {
            return bukkitRandomUtils.callback(consumer, value, checkSynchronously);
        }
        if (CHECK_BUNGEECORD) {
            consumer.accept(value);
            return true;
        }
        throw new ClassCastException("Platform not detected!");
    }

    /**
     * True when the value matches the configured unknown marker ignoring case, or defaultValue
     * when either side is null.
     */
    public static boolean checkUnknown(String initialValue, boolean defaultValue) {
        return equals(initialValue, CacheConf.UNKNOWN, defaultValue);
    }

    /**
     * Compares ignoring case, and returns the caller's default when either string is null; for
     * example, equals(null, "x", true) gives true and equals("A", "a", false) gives true.
     */
    public static boolean equals(String initialValue, String secondValue, boolean defaultValue) {
        return initialValue == null || secondValue == null ? defaultValue : initialValue.equalsIgnoreCase(secondValue);
    }
}
