package bukkit.cytabex.hu.utils;

import org.bukkit.Bukkit;

/**
 * Static and without state, so TaskUtils can call it before its own fields are set.
 */
public class ShutdownUtils {

    /**
     * Stops the whole server.
     */
    public static void shutdown() {
        Bukkit.shutdown();
    }
}
