package bukkit.cytabex.hu.listener;

import bukkit.cytabex.hu.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Checks every player who joins the server. The player is online at PlayerJoinEvent, so its
 * address is known and it can be kicked.
 */
public class AntiVPN implements Listener {

    private final Main main;

    public AntiVPN(Main main) {
        this.main = main;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // The Bukkit side passes isCord(false) as a third argument, while the proxy's
        // NickucAuthFixer calls the two-argument form.
        main.getKickMethods().handleCheckAntiVPN(player, player.getName(), main.getCreateConf().isCord(false));
    }
}
