/*
 * Applies the customkick.yml rules when a player joins. The file is fetched on each call, and
 * every top-level key except Version is taken as a rule, in the file's order. The first rule that
 * matches ends the search. It kicks with its colour-coded Reason, and only when the disconnect
 * succeeds are the webhook, staff broadcast and console note sent, all with mode CUSTOM.
 */
package cord.cytabex.hu.kick;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.util.List;

import mc.cytabex.hu.color.ColorUtils;
import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;

/**
 * The rules of customkick.yml: each named rule lists Usernames, Addresses (prefixes) and Isocodes,
 * and the first rule that matches the player kicks with its Reason.
 */
public class CustomKickMethods {

    private final Main main;

    public CustomKickMethods(Main main) {
        this.main = main;
    }

    public void handleCheckCustomKick(ProxiedPlayer user, String username, String uuid, String address, String isocode) {
        final Configuration conf = main.getCreateConf().getConf("/customkick.yml");
        // With no file, no rule is applied and the player stays.
        if (conf == null) return;
        for (String rule : conf.getKeys()) {
            if (rule.equals("Version")) continue;
            final Configuration section = conf.getSection(rule);
            if (!matches(section, username, address, isocode)) continue;
            final RandomUtils randomUtils = main.getRandomUtils();
            if (randomUtils.disconnect(user, ColorUtils.getTranslateAlternateColorCodes(section.getString("Reason", CacheConf.NO_REASON)))) {
                final DiscordNotification discordNotification = main.getDiscordNotification();
                discordNotification.sendDiscord("CUSTOM", username, address, isocode);
                final String notification = CacheConf.ANTI_VPN_NOTIFICATION.replace("%user%", username).replace("%isocode%", isocode).replace("%mode%", "CUSTOM");
                randomUtils.broadcast(user, notification);
                ConsoleSender.sendInfo(notification);
            }
            // The method returns after the first match even when the disconnect failed, so later
            // rules are never tried.
            return;
        }
    }

    /**
     * Names and country codes match regardless of case; an address matches a listed prefix.
     */
    public static boolean matches(Configuration rule, String username, String address, String isocode) {
        final List<String> usernames = rule.getStringList("Usernames");
        final List<String> addresses = rule.getStringList("Addresses");
        final List<String> isocodes = rule.getStringList("Isocodes");
        return usernames.stream().anyMatch(username::equalsIgnoreCase)
                || addresses.stream().anyMatch(address::startsWith)
                || isocodes.stream().anyMatch(isocode::equalsIgnoreCase);
    }
}
