package cord.cytabex.hu.commands;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import mc.cytabex.hu.checker.IPChecker;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.fetcher.UuidFetcher;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Steps shared by the command classes of this package.
 */
final class CommandUtils {

    /**
     * Only static helpers; no instance is ever made.
     */
    private CommandUtils() { }

    /**
     * True when the sender holds cytabex.(command name) or cytabex.*; otherwise the sender is told
     * which permission is missing.
     */
    static boolean hasAccess(RandomUtils randomUtils, CommandSender sender, Command command) {
        // The permission comes from the registered command name, so an alias needs the same
        // permission as the name it stands for.
        final String permission = "cytabex." + command.getName();
        if (randomUtils.hasPermission(sender, permission)) return true;
        randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", permission));
        return false;
    }

    /**
     * Checks the address (the IP checker tells the sender what is wrong with it), then hands the
     * consumer the user's UUID: an online player's own at once, else the fetched one (on another
     * thread), with the address in the form a joining player's has (IPv6 in full). Nothing is
     * handed over when the address is refused or the UUID cannot be had.
     */
    static void getUuid(Main main, CommandSender sender, String name, String address, BiConsumer<String, String> consumer) {
        if (main.getIPChecker().isUnresolved(sender, address, true, true) != IPChecker.IPValidator.VALID) return;
        // The port is not used; 0 only fills the socket address so the checker can read its host
        // part.
        final String hostAddress = main.getIPChecker().getHostAddress(new InetSocketAddress(address, 0));
        final RandomUtils randomUtils = main.getRandomUtils();
        // An online player is answered at once without a fetch, so the sender gets no
        // retrieval-started message for them.
        final ProxiedPlayer player = randomUtils.convertUser(name);
        if (player != null) {
            consumer.accept(player.getUniqueId().toString(), hostAddress);
            return;
        }
        final UuidFetcher uuidFetcher = main.getUuidFetcher();
        randomUtils.sendUser(sender, CacheConf.UUID_DATA_RETRIEVAL_STARTED);
        // A false return means the lookup never started, so it gets the same failure message as a
        // lookup that found nothing.
        if (!uuidFetcher.getUuid(name, uuid -> {
            if (uuidFetcher.isUnresolved(uuid)) randomUtils.sendUser(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL);
                else consumer.accept(uuid, hostAddress);
        }, true)) randomUtils.sendUser(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL);
    }

    /**
     * The listed names joined into the text's placeholder, or the empty text when there are none.
     */
    static String getList(List<String> names, String empty, String text, String placeholder) {
        // Example: names ["Steve", "Alex"] put "Steve, Alex" in place of the placeholder.
        return names.isEmpty() ? empty : text.replace(placeholder, String.join(", ", names));
    }

    /**
     * The stored data's text: %username% and each %key% of the data replaced (CacheConf.UNKNOWN
     * for a value the entry lacks).
     */
    static String getData(String text, String name, Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) text = text.replace("%" + entry.getKey() + "%", entry.getValue() != null ? entry.getValue() : CacheConf.UNKNOWN);
        return text.replace("%username%", name);
    }
}
