package bukkit.cytabex.hu.fetcher;

import bukkit.cytabex.hu.Main;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class BukkitUuidFetcher {

    /**
     * Looks the player's uuid up by name with the plugin's UuidFetcher (UUID-fetcher.Mode), off the
     * calling thread. Returns false, without calling the consumer, when the lookup did not start.
     */
    public static boolean getOnlineUuid(Player player, Consumer<String> consumer, boolean checkSynchronously) {
        // A null player returns false before the fetcher is reached, so callers disconnect instead
        // of waiting.
        if (player == null) return false;
        return Main.getInstance().getUuidFetcher().getUuid(player.getName(), consumer, checkSynchronously);
    }
}
