/*
 * Dispatches the protection subcommands by the lowercased first argument and the exact argument
 * count each one needs. A known subcommand with the wrong count gets its own help, and anything
 * else gets the general help. Adding resolves the UUID first, possibly asynchronously, then stores
 * name, UUID and normalised address; remove, check and list read or change the store directly on
 * the command's thread.
 */
package cord.cytabex.hu.commands;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.util.Map;

import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * /protection add|remove|check|list: the IP guard the join check reads (protection.yml or the
 * database); a protected user may join only from the stored address.
 */
public class IPGuardCommands extends Command {

    private final Main main;
    private final RandomUtils randomUtils;

    public IPGuardCommands(Main main, String name, String... aliases) {
        super(name, null, aliases);
        this.main = main;
        this.randomUtils = main.getRandomUtils();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!CommandUtils.hasAccess(randomUtils, sender, this)) return;
        // With no arguments, sub is empty and falls through to the general help.
        final String sub = args.length > 0 ? args[0].toLowerCase() : "";
        // For example, "/protection ADD Steve" has two arguments, so no branch matches and the
        // switch picks the add help.
        if (sub.equals("add") && args.length == 3) add(sender, args[1], args[2]);
            else if (sub.equals("remove") && args.length == 2) randomUtils.sendUser(sender, (main.getCreateUserdata().removeProtection(args[1])
                    ? CacheConf.USER_REMOVED_FROM_PROTECTION_SUCCESSFULLY : CacheConf.PLAYER_NOT_UNDER_PROTECTION).replace("%username%", args[1]));
            else if (sub.equals("check") && args.length == 2) check(sender, args[1]);
            else if (sub.equals("list") && args.length == 1) randomUtils.sendUser(sender, CommandUtils.getList(main.getCreateUserdata().getProtectionNames(),
                    CacheConf.NO_ONE_IS_ON_THE_PROTECTION, CacheConf.ON_THE_PROTECTION, "%protected%"));
            else randomUtils.sendUser(sender, switch (sub) {
                case "add" -> CacheConf.PROTECTION_ADD_HELP;
                case "remove" -> CacheConf.PROTECTION_REMOVE_HELP;
                case "check" -> CacheConf.PROTECTION_CHECK_HELP;
                case "list" -> CacheConf.PROTECTION_LIST_HELP;
                default -> CacheConf.PROTECTION_HELP;
            });
    }

    private void add(CommandSender sender, String name, String address) {
        // The stored address and the one shown in the reply are the normalised hostAddress, not
        // the typed text. When the address or UUID is refused, getUuid has already told the
        // sender, so this lambda never runs.
        CommandUtils.getUuid(main, sender, name, address, (uuid, hostAddress) -> randomUtils.sendUser(sender,
                (main.getCreateUserdata().setProtection(name, uuid, hostAddress) ? CacheConf.PLAYER_SUCCESSFULLY_PROTECTED.replace("%address%", hostAddress) : CacheConf.PROTECTION_FAILED)
                        .replace("%username%", name)));
    }

    private void check(CommandSender sender, String name) {
        final Map<String, String> data = main.getCreateUserdata().getProtection(name);
        // A null map means the name is not protected. Otherwise getData fills %uuid% and
        // %address%, with the unknown text for a missing value.
        randomUtils.sendUser(sender, data == null ? CacheConf.PLAYER_NOT_UNDER_PROTECTION.replace("%username%", name) : CommandUtils.getData(CacheConf.PROTECTION_DATA_RETRIEVAL, name, data));
    }
}
