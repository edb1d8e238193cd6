/*
 * Handles the proxy blacklist command. Each subcommand is chosen by its name and an exact argument
 * count, and any other input gets a message chosen by the name alone. Adding resolves a UUID and
 * host address through a callback, then writes the entry, kicks the named player and notifies
 * staff. Removing, checking and listing work on the blacklist directly.
 */
package cord.cytabex.hu.commands;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.util.Map;

import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * /blacklist add|remove|check|list: the blacklist the join check reads (userdata.yml or the
 * database). The menu of the help text is a Bukkit window and has no BungeeCord form.
 */
public class BlacklistCommands extends Command {

    private final Main main;
    private final RandomUtils randomUtils;

    public BlacklistCommands(Main main, String name, String... aliases) {
        super(name, null, aliases);
        this.main = main;
        this.randomUtils = main.getRandomUtils();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!CommandUtils.hasAccess(randomUtils, sender, this)) return;
        // No arguments gives an empty name, which matches no subcommand and so gets the help text.
        final String sub = args.length > 0 ? args[0].toLowerCase() : "";
        // add needs at least three arguments, and the words after the address are joined into the
        // reason by getReason.
        if (sub.equals("add") && args.length >= 3) add(sender, args[1], args[2], randomUtils.getReason(3, args));
            else if (sub.equals("remove") && args.length == 2) remove(sender, args[1]);
            else if (sub.equals("check") && args.length == 2) check(sender, args[1]);
            else if (sub.equals("list") && args.length == 1) randomUtils.sendUser(sender, CommandUtils.getList(main.getCreateUserdata().getBlacklistNames(),
                    CacheConf.NO_ONE_IS_ON_THE_BLACKLIST, CacheConf.ON_THE_BLACKLIST, "%blacklisted%"));
            else randomUtils.sendUser(sender, switch (sub) {
                // A known subcommand with the wrong number of arguments gets the incorrect-command
                // text instead of the help. For example, remove with no name lands here.
                case "add", "remove", "check", "list" -> CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY;
                default -> CacheConf.BLACKLIST_HELP;
            });
    }

    private void add(CommandSender sender, String name, String address, String reason) {
        // The entry is written only after getUuid hands over the UUID and the resolved host
        // address, so the rest runs in its callback.
        CommandUtils.getUuid(main, sender, name, address, (uuid, hostAddress) -> {
            // When the write fails, the sender is pointed to the console and no kick or
            // notification follows.
            if (!main.getCreateUserdata().setBlacklist(name, uuid, hostAddress, reason)) {
                randomUtils.sendUser(sender, CacheConf.PLEASE_CHECK_THE_CONSOLE);
                return;
            }
            // Kicks the named player when they are online. disconnect throws if the reason is null
            // or blank.
            randomUtils.disconnect(randomUtils.convertUser(name), reason);
            notify(sender, name, CacheConf.ADDED_TO_THE_BLACKLIST.replace("%address%", hostAddress).replace("%reason%", reason), CacheConf.ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM);
        });
    }

    private void remove(CommandSender sender, String name) {
        // removeBlacklist returns false when the name is not listed, and then the sender gets the
        // not-on-the-blacklist text.
        if (main.getCreateUserdata().removeBlacklist(name)) notify(sender, name, CacheConf.REMOVED_TO_THE_BLACKLIST, CacheConf.REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM);
            else randomUtils.sendUser(sender, CacheConf.USER_IS_NOT_ON_THE_BLACKLIST.replace("%name%", name));
    }

    private void check(CommandSender sender, String name) {
        final Map<String, String> data = main.getCreateUserdata().getBlacklist(name);
        // A null map means the name is not listed. Otherwise the stored fields are filled into the
        // data retrieval template.
        randomUtils.sendUser(sender, data == null ? CacheConf.USER_IS_NOT_ON_THE_BLACKLIST.replace("%name%", name) : CommandUtils.getData(CacheConf.BLACKLIST_DATA_RETRIEVAL, name, data));
    }

    /**
     * The sender gets the first text, the other players with the notification permission the
     * second, which names the sender.
     */
    private void notify(CommandSender sender, String name, String text, String broadcast) {
        randomUtils.sendUser(sender, text.replace("%name%", name));
        randomUtils.broadcast(sender, broadcast.replace("%name%", name).replace("%sender%", randomUtils.getName(sender)));
    }
}
