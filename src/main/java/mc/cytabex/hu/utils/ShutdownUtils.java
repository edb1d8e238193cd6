/*
 * Forwards a shutdown request to the Bukkit or BungeeCord shutdown helper, checking Bukkit first.
 * It uses its own class-load probes rather than the PlatformUtils flags, so it still works while
 * PlatformUtils is failing to initialize.
 */
package mc.cytabex.hu.utils;

public class ShutdownUtils {

    private static final boolean CHECK_BUKKIT = ClassUtils.checkPlatform("org.bukkit.Bukkit");
    private static final boolean CHECK_BUNGEECORD = ClassUtils.checkPlatform("net.md_5.bungee.BungeeCord");

    public static void shutdown() {
        if (CHECK_BUKKIT) {
            bukkit.cytabex.hu.utils.ShutdownUtils.shutdown();
        } else if (CHECK_BUNGEECORD) {
            cord.cytabex.hu.utils.ShutdownUtils.shutdown();
        } else {
            throw new ClassCastException("Platform not detected!");
        }
    }
}
