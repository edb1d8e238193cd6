package geyser.cytabex.hu;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.geyser.api.GeyserApi;

/**
 * Geyser checks on Bukkit (NameValidation calls these only when Geyser is present).
 */
public class BukkitNameValidation {

    public static String getUsernamePrefix() {
        return GeyserApi.api().usernamePrefix();
    }

    /**
     * Strips the Bedrock prefix from the name. With checkOnlineOrOffline, the name is stripped
     * only when the online player of that name is a Bedrock player, so a Java name that merely
     * starts with the prefix stays whole.
     */
    public static String getUsername(String username, boolean checkOnlineOrOffline) {
        if (!checkBedrock(username)) return username;
        if (checkOnlineOrOffline) {
            // getPlayerExact matches the whole name, so an online player whose name only starts
            // the same way does not count.
            final Player player = Bukkit.getPlayerExact(username);
            if (player == null || !checkBedrock(player)) return username;
        }
        // With prefix '.', the name '.Steve' becomes 'Steve'. The prefix is read again here, so it
        // must be the one checked above.
        return username.substring(getUsernamePrefix().length());
    }

    /**
     * True when the name starts with the Bedrock prefix (an empty prefix marks no name).
     */
    public static boolean checkBedrock(String username) {
        final String prefix = getUsernamePrefix();
        // A null prefix is treated like an empty one.
        return prefix != null && !prefix.isEmpty() && username.startsWith(prefix);
    }

    public static boolean checkUser(Object user) {
        return user instanceof Player;
    }

    /**
     * Call this only after checkUser returned true, or the cast fails.
     */
    public static Player getUser(Object user) {
        return (Player) user;
    }

    public static boolean checkBedrock(Player player) {
        return GeyserApi.api().isBedrockPlayer(player.getUniqueId());
    }
}
