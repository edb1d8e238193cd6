package geyser.cytabex.hu;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.geysermc.geyser.api.GeyserApi;

/**
 * Geyser checks on BungeeCord (NameValidation calls these only when Geyser is present).
 */
public class CordNameValidation {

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
            // Only an online player is found here. An offline name gives null, and the name is
            // kept whole.
            final ProxiedPlayer player = ProxyServer.getInstance().getPlayer(username);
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
        return user instanceof ProxiedPlayer;
    }

    public static ProxiedPlayer getUser(Object user) {
        // Call this only after checkUser returned true, or the cast fails.
        return (ProxiedPlayer) user;
    }

    public static boolean checkBedrock(ProxiedPlayer player) {
        // Geyser decides by uuid, so a Java player whose name starts with the prefix still gives
        // false.
        return GeyserApi.api().isBedrockPlayer(player.getUniqueId());
    }
}
