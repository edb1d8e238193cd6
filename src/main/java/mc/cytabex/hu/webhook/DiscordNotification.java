/*
 * Posts a player-related alert to a Discord webhook whose address comes from configuration.
 * checkUrl gates sending on that address parsing as a URL. sendDiscord then builds and sends the
 * embed on an asynchronous platform task, so the caller never waits for the network.
 */
package mc.cytabex.hu.webhook;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.utils.PlatformUtils;

public class DiscordNotification {

    public String getUrl() {
        return CacheConf.URL;
    }

    public boolean checkUrl() {
        try {
            // A null or malformed configured address makes this return false. Only the string is
            // parsed here, and no connection is opened.
            new URL(getUrl());
        } catch (NullPointerException | MalformedURLException ex) {
            return false;
        }
        return true;
    }

    public void sendDiscord(String reason, String name, String address, String isocode) {
        if (checkUrl()) {
            PlatformUtils.runTaskAsynchronously(() -> {
                try {
                    DiscordWebhook webhook = new DiscordWebhook(getUrl());
                    webhook.setAvatarUrl("https://www.spigotmc.org/data/resource_icons/113/113659.jpg?1700573701");
                    webhook.setUsername("CytaBex");
                    // The array is read at indexes 0 through 4, so the configuration must supply
                    // at least five templates. Each template is filled with one placeholder in
                    // order: reason, user, address, isocode and server.
                    String[] notifications = CacheConf.NOTIFICATIONS;
                    webhook.addEmbed(new DiscordWebhook.setEmbed()
                            .setAuthor(CacheConf.HEADER, null, null)
                            .setDescription("```md\\n" + notifications[0].replace("%reason%", reason)
                                    + "\\n```\\n"
                                    + "```md\\n" + notifications[1].replace("%user%", name)
                                    + "\\n```\\n"
                                    + "```md\\n" + notifications[2].replace("%address%", address)
                                    + "\\n```\\n"
                                    + "```md\\n" + notifications[3].replace("%isocode%", isocode)
                                    + "\\n```\\n"
                                    + "```md\\n" + notifications[4].replace("%server%", CacheConf.SERVER)
                                    + "\\n```\\n")
                            .setThumbnail("https://minotar.net/avatar/" + name + "/64")
                            .setFooter(CacheConf.FOOTER, null));
                    webhook.execute();
                } catch (IOException ex) {
                    // Only IOException is caught. The failure is reported to the console, and the
                    // task ends without retrying.
                    ConsoleSender.sendWarn("&cError! &cDiscord webhook link not work!");
                }
            });
        }
    }
}
