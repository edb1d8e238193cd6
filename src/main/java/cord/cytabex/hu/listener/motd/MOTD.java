/*
 * On each server-list ping with the MOTD feature on, the pinging address is normalised the way a
 * joining player's is and looked up in the blacklist. A hit replaces the description with the two
 * configured lines, the second carrying the reason.
 */
package cord.cytabex.hu.listener.motd;

import cord.cytabex.hu.Main;

import java.net.InetSocketAddress;

import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Shows the blacklist MOTD, with the stored reason, to a blacklisted address; other pings are left
 * alone.
 */
public class MOTD implements Listener {

    @EventHandler
    public void onProxyPing(ProxyPingEvent event) {
        // A connection whose socket address is not an IP socket address is left alone.
        if (!CacheConf.MOTD_ENABLED || !(event.getConnection().getSocketAddress() instanceof InetSocketAddress)) return;
        final Main main = Main.getInstance();
        final String address = main.getIPChecker().getHostAddress((InetSocketAddress) event.getConnection().getSocketAddress());
        // This is a blocking lookup on the ping's thread, against the database when it is enabled.
        // An entry stored without a reason also gives null, so its ping stays unchanged.
        final String reason = main.getCreateUserdata().getBlacklistReason(address);
        if (reason == null) return;
        // fromLegacyText turns the legacy colour codes of both lines into chat components.
        event.getResponse().setDescriptionComponent(new TextComponent(TextComponent.fromLegacyText(CacheConf.MOTD_ONE_LINE + "\n" + CacheConf.MOTD_TWO_LINE.replace("%reason%", reason))));
    }
}
