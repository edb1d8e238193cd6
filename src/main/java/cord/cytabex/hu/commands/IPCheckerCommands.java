/*
 * Checks one address on a staff request. Permission, LOCALHOST mode and the argument count come
 * first, then the IP checker validates the address and reports any problem to the sender itself.
 * The JSON lookup runs with a callback, and inside it the socket probe runs with its own, so the
 * final message goes out only after both have finished, in that order. Status, success flag and
 * result object are read from the JSON before the probe starts, and the inner lambda uses them.
 */
package cord.cytabex.hu.commands;

import com.google.gson.JsonObject;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;

import java.text.MessageFormat;

import mc.cytabex.hu.checker.IPChecker;
import mc.cytabex.hu.checker.VPNChecker;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.fetcher.JsonFetcher;
import mc.cytabex.hu.fetcher.SocketFetcher;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * /checker (address): what the VPN service and the socket probe say about an address.
 */
public class IPCheckerCommands extends Command {

    private final Main main;
    private final RandomUtils randomUtils;

    public IPCheckerCommands(Main main, String name) {
        super(name);
        this.main = main;
        this.randomUtils = main.getRandomUtils();
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!CommandUtils.hasAccess(randomUtils, sender, this)) return;
        // In LOCALHOST mode the command is refused before its arguments are even looked at.
        if (CacheConf.LOCALHOST) {
            randomUtils.sendUser(sender, CacheConf.FUNCTION_DISABLED);
            return;
        }
        if (args.length != 1) {
            randomUtils.sendUser(sender, CacheConf.CHECKER_HELP);
            return;
        }
        final String address = args[0];
        if (main.getIPChecker().isUnresolved(sender, address, true, true) != IPChecker.IPValidator.VALID) return;
        final JsonFetcher jsonFetcher = main.getJsonFetcher();
        final VPNChecker vpnChecker = main.getVPNChecker();
        final SocketFetcher socketFetcher = main.getSocketFetcher();
        randomUtils.sendUser(sender, CacheConf.JSON_DATA_RETRIEVAL_STARTED);
        jsonFetcher.getJson(address, 1, jsonFetcher.getWebsiteUrl(address), json -> {
            final String status = jsonFetcher.getTextResult(json, "status");
            final boolean successful = jsonFetcher.checkStatus(json);
            // The result is read even for a failed answer, but only the success branch uses it.
            final JsonObject result = jsonFetcher.getJsonResult(json, address);
            randomUtils.sendUser(sender, CacheConf.SOCKET_DATA_RETRIEVAL_STARTED);
            // Both answers carry the socket probe; after a failed service answer it is all there
            // is to show besides the status.
            socketFetcher.checkSocket(address, socket -> {
                if (!successful) {
                    // MessageFormat fills placeholders by index: 0 address, 1 status, 2 socket
                    // result. A single apostrophe in the configured text quotes instead of
                    // printing, so it must be doubled.
                    randomUtils.sendUser(sender, MessageFormat.format(CacheConf.USER_CHECK_UNSUCCESSFUL, address, status, randomUtils.getBoolean(socket)));
                    return;
                }
                final String isocode = vpnChecker.getIsoCode(result);
                // Indices here: 0 address, 1 status, 2 country check, 3 iso code, 4 proxy, 5 VPN,
                // 6 socket result.
                randomUtils.sendUser(sender, MessageFormat.format(CacheConf.USER_CHECK_SUCCESSFUL, address, status,
                        randomUtils.getBoolean(vpnChecker.checkCOUNTRY(isocode)), isocode,
                        randomUtils.getBoolean(vpnChecker.checkUsePROXY(result, address)),
                        randomUtils.getBoolean(vpnChecker.checkUseVPN(result, address)), randomUtils.getBoolean(socket)));
            }, true);
        }, true);
    }
}
