/*
 * Handles the reload subcommand of the admin command. After the permission check, only a single
 * argument equal to "reload" (any case) goes on; any other input gets the help text. The cached
 * lists are emptied, the configuration check reads the files again, and the reply says whether it
 * worked, naming the version on success.
 */
package cord.cytabex.hu.commands;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.util.Arrays;
import java.util.List;

import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * /cytabex reload: reads every configuration file again.
 */
public class DefaultCommands extends Command {

    private final Main main;
    private final RandomUtils randomUtils;

    public DefaultCommands(Main main, String name, String... aliases) {
        super(name, null, aliases);
        this.main = main;
        this.randomUtils = main.getRandomUtils();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // hasAccess has already told the sender which permission is missing, so nothing more is
        // sent here.
        if (!CommandUtils.hasAccess(randomUtils, sender, this)) return;
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            randomUtils.sendUser(sender, CacheConf.RELOAD_HELP);
            return;
        }
        // checkValidConf appends to these lists, so they are emptied first or every reload would
        // add the entries again.
        Arrays.asList(CacheConf.LOCAL_IP_ADDRESS, CacheConf.TEST_IP_ADDRESS, CacheConf.ANTIPROXY_WHITELIST, CacheConf.ANTIVPN_WHITELIST,
                CacheConf.EXCEPTION, CacheConf.USERNAME_EXCEPTION, CacheConf.HOSTNAME).forEach(List::clear);
        // When checkValidConf returns false, the sender gets only the console hint, and the
        // version placeholder is filled only in the success text.
        randomUtils.sendUser(sender, main.getCreateConf().checkValidConf()
                ? CacheConf.RELOAD_SUCCESSFULLY.replace("%version%", main.DESCRIPTION.getVersion())
                : CacheConf.PLEASE_CHECK_THE_CONSOLE);
    }
}
