/*
 * Runs after each login. The virtual host the client connected through is read from the pending
 * connection, and a player without one is disconnected at once. Otherwise only an UNSUCCESS from
 * HostnameChecker kicks, and the staff and console notification follows only when the disconnect
 * call reports success.
 */
package cord.cytabex.hu.kick;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.net.InetSocketAddress;

import mc.cytabex.hu.checker.HostnameChecker;
import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.state.Tristate;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Kicks a player who joined through a hostname that Server-hostname.* does not allow. An invalid
 * mode (ERROR) lets the player in: HostnameChecker has already warned on the console.
 */
public class HostnameKickMethods implements Listener {

    @EventHandler
    public void onPostLogin(PostLoginEvent event) {
        final ProxiedPlayer user = event.getPlayer();
        final RandomUtils randomUtils = Main.getInstance().getRandomUtils();
        final InetSocketAddress virtualHost = user.getPendingConnection().getVirtualHost();
        // This kick has no broadcast or console note.
        if (virtualHost == null) {
            randomUtils.disconnect(user, CacheConf.HOSTNAME_CANNOT_BE_NULL);
            return;
        }

        // getHostString gives the hostname as the client sent it, or the literal address, without
        // a reverse lookup.
        final String hostname = virtualHost.getHostString();
        if (HostnameChecker.isAllowed(hostname) == Tristate.UNSUCCESS && randomUtils.disconnect(user, CacheConf.HOSTNAME_IS_BLOCKED.replace("%hostname%", hostname))) {
            final String notification = CacheConf.HOSTNAME_BLACKLIST_NOTIFICATION.replace("%user%", user.getName()).replace("%mode%", "HOSTNAME").replace("%hostname%", hostname);
            randomUtils.broadcast(user, notification);
            ConsoleSender.sendInfo(notification);
        }
    }
}
