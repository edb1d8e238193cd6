/*
 * Hands each player who has just logged in, with their name, to the kick methods' anti-VPN check;
 * every decision is made there.
 */
package cord.cytabex.hu.listener;

import cord.cytabex.hu.Main;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Checks every player who joins the proxy.
 */
public class AntiVPN implements Listener {

    private final Main main;

    public AntiVPN(Main main) {
        this.main = main;
    }

    @EventHandler
    public void onPostLogin(PostLoginEvent event) {
        main.getKickMethods().handleCheckAntiVPN(event.getPlayer(), event.getPlayer().getName());
    }
}
