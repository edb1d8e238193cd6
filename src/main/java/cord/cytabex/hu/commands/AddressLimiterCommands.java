/*
 * Handles the address limiter command on the proxy. Each run checks access and that the limiter is
 * enabled, then parses exactly two arguments. It either shows the names recorded for an address or
 * clears that address's record.
 */
package cord.cytabex.hu.commands;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import mc.cytabex.hu.checker.AddressLimiterChecker;
import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * /addresslimiter list|clear (address): the names the address limiter has seen from an address.
 */
public class AddressLimiterCommands extends Command {

    private final RandomUtils randomUtils;
    private final AddressLimiterChecker addressLimiterChecker;

    public AddressLimiterCommands(Main main, String name, String... aliases) {
        super(name, null, aliases);
        this.randomUtils = main.getRandomUtils();
        this.addressLimiterChecker = main.getAddressLimiterChecker();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // hasAccess sends its own reply when access is denied, so the command only returns here.
        if (!CommandUtils.hasAccess(randomUtils, sender, this)) return;
        if (!CacheConf.ADDRESS_LIMITER_CHECK) {
            randomUtils.sendUser(sender, CacheConf.ADDRESS_LIMITER_DISABLED);
            return;
        }
        // Only two argument forms are accepted. For example, the arguments clear and x clear the
        // record for x, while list alone or three arguments get the help text.
        final boolean list = args.length == 2 && args[0].equalsIgnoreCase("list");
        if (!list && (args.length != 2 || !args[0].equalsIgnoreCase("clear"))) {
            randomUtils.sendUser(sender, CacheConf.ADDRESS_LIMITER_HELP);
            return;
        }
        final String address = args[1];
        // An address the limiter has no record for gets the not-found text, whichever subcommand
        // was used.
        if (!addressLimiterChecker.checkContainsAddress(address)) {
            randomUtils.sendUser(sender, CacheConf.ADDRESS_NOT_FOUND.replace("%address%", address));
        } else if (list) {
            // The locale has no text of its own for the list; the limiter's notification names
            // the same two things.
            randomUtils.sendUser(sender, CacheConf.ADDRESS_LIMITER_NOTIFICATION.replace("%address%", address).replace("%list%", addressLimiterChecker.getName(address)));
        } else {
            // The record is cleared before the confirmation is sent.
            addressLimiterChecker.clearAddressCount(address);
            randomUtils.sendUser(sender, CacheConf.ADDRESS_DATA_CLEARED.replace("%address%", address));
        }
    }
}
