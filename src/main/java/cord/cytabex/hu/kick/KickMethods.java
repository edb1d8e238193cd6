/*
 * Runs a chain of asynchronous checks on a connecting player, where each stage hands its result to
 * the next through a callback. The stages are name validation, UUID lookup, address resolution, an
 * optional database reconnect, the IP-guard check, a JSON lookup of the address and the stored
 * reason lookup, followed by exception, limiter, change, VPN, proxy, country and socket checks,
 * and finally the custom kick checks. A failing stage disconnects the user, and handleKick sends
 * Discord and broadcast notifications only when the disconnect reports success. Each call picks
 * its storage backend from sqlDatabase.disableDatabase(): SQL when it is false, createUserdata
 * when it is true.
 */
package cord.cytabex.hu.kick;

import com.google.gson.JsonObject;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.createconf.CreateUserdata;
import cord.cytabex.hu.utils.RandomUtils;
import cord.cytabex.hu.utils.ShutdownUtils;

import geyser.cytabex.hu.NameValidation;

import mc.cytabex.hu.checker.AddressLimiterChecker;
import mc.cytabex.hu.checker.IPChecker;
import mc.cytabex.hu.checker.UsernameChecker;
import mc.cytabex.hu.checker.VPNChecker;
import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.database.SQLDatabase;
import mc.cytabex.hu.fetcher.JsonFetcher;
import mc.cytabex.hu.fetcher.SocketFetcher;
import mc.cytabex.hu.fetcher.UuidFetcher;
import mc.cytabex.hu.state.Reason;
import mc.cytabex.hu.state.Tristate;
import mc.cytabex.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class KickMethods {

    private final CreateUserdata createUserdata;
    private final AddressLimiterChecker addressLimiterChecker;
    private final IPChecker ipChecker;
    private final VPNChecker vpnChecker;
    private final JsonFetcher jsonFetcher;
    private final SocketFetcher socketFetcher;
    private final UuidFetcher uuidFetcher;
    private final RandomUtils randomUtils;
    private final DiscordNotification discordNotification;
    private final CustomKickMethods customKickMethods;
    private final SQLDatabase sqlDatabase;

    public KickMethods(Main main) {
        // The getters run in order, and the && chain stops at the first null, so the constructor
        // returns normally only when main and all eleven collaborators are non-null.
        if (main != null
                && (createUserdata = main.getCreateUserdata()) != null
                && (addressLimiterChecker = main.getAddressLimiterChecker()) != null
                && (ipChecker = main.getIPChecker()) != null
                && (vpnChecker = main.getVPNChecker()) != null
                && (jsonFetcher = main.getJsonFetcher()) != null
                && (socketFetcher = main.getSocketFetcher()) != null
                && (uuidFetcher = main.getUuidFetcher()) != null
                && (randomUtils = main.getRandomUtils()) != null
                && (discordNotification = main.getDiscordNotification()) != null
                && (customKickMethods = main.getCustomKickMethods()) != null
                && (sqlDatabase = main.getSQLDatabase()) != null) return;

        // Any null shuts the plugin down and then throws, so a partly built instance is never
        // handed out.
        ShutdownUtils.shutdown();
        throw new NullPointerException("KickMethods class failed to load!");
    }

    public void handleCheckAntiVPN(ProxiedPlayer user, String username) {
        // The normalized name, not the raw username, is what every later stage, lookup and
        // notification receives.
        final String name = NameValidation.getUsername(username, true);

        // An invalid name is rejected before any UUID, address or network lookup starts.
        if (!UsernameChecker.isValidName(user, name, false)) {
            randomUtils.disconnect(user, CacheConf.INCORRECT_USERNAME);
            return;
        }

        // A false return means the fetch could not be started; otherwise handleUuidTasks runs
        // later in the callback.
        if (!uuidFetcher.getUuid(name, uuid -> handleUuidTasks(user, name, uuid), true)) {
            randomUtils.disconnect(user, "Failed to initiate UUID fetch!");
        }
    }

    private void handleUuidTasks(ProxiedPlayer user, String username, String uuid) {
        // This plain disconnect sends no Discord or broadcast notification.
        if (uuidFetcher.isUnresolved(uuid)) {
            randomUtils.disconnect(user, CacheConf.FAILED_TO_RETRIEVE_UUID);
            return;
        }

        if (!ipChecker.getHostAddress(user.getAddress(), address -> handleReconnectTasks(user, username, uuid, address), true)) {
            // Neither the address nor the country is known at this point, so both are reported as
            // UNKNOWN.
            handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.NULL_ADDRESS_DETECTED, "ADDRESS UNRESOLVED", true);
        }
    }

    /**
     * The IP-guard Tristate is not acted on here; it is carried through the JSON fetch so that
     * handleJsonTasks decides on it after the address checks.
     */
    private void handleIPGuardTasks(ProxiedPlayer user, String username, String uuid, String address, Tristate success) {
        final String url = jsonFetcher.getWebsiteUrl(address);
        if (!jsonFetcher.getJson(address, 1, url, json -> handleJsonTasks(user, username, uuid, address, json, success), true)) {
            randomUtils.disconnect(user, "Failed to initiate Json fetch!");
        }
    }

    private void handleReconnectTasks(ProxiedPlayer user, String username, String uuid, String address) {
        // A reconnect is attempted only when the database is enabled; with it disabled the flow
        // goes straight to the IP-guard check.
        if (!sqlDatabase.disableDatabase()) {
            if (!sqlDatabase.reconnect(connect -> {
                if (connect) handleAddressTasks(user, username, uuid, address);
                else handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.A_DATABASE_ERROR_OCCURRED, "DATABASE", true);
            }, true)) {
                randomUtils.disconnect(user, "Called the 'reconnect()' method incorrectly!");
            }
        } else handleAddressTasks(user, username, uuid, address);
    }

    private void handleAddressTasks(ProxiedPlayer user, String username, String uuid, String address) {
        // Both backends get the same callback, so later stages do not depend on which store
        // answered.
        if (!(!sqlDatabase.disableDatabase() ? sqlDatabase.checkIPGuard(username, uuid, address, success -> handleIPGuardTasks(user, username, uuid, address, success), true)
                : createUserdata.checkIPGuard(username, uuid, address, success -> handleIPGuardTasks(user, username, uuid, address, success), true))) {
            randomUtils.disconnect(user, "Called the 'checkIPGuard()' method incorrectly!");
        }
    }

    private void handleJsonTasks(ProxiedPlayer user, String username, String uuid, String address, JsonObject json, Tristate success) {
        // newJson is derived from the raw reply and feeds the ISO code, VPN and proxy checks,
        // while the raw json is kept for checkStatus.
        JsonObject newJson = jsonFetcher.getJsonResult(json, address);
        String isocode = vpnChecker.getIsoCode(newJson);
        IPChecker.IPValidator unresolved = ipChecker.isUnresolved(user, address, false, false);

        // The format and blacklist checks run before the LOCALHOST branch, so they apply even when
        // LOCALHOST is true.
        if (unresolved == IPChecker.IPValidator.INVALID) {
            // With the address format rejected, UNKNOWN is reported in place of the address.
            handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.ADDRESS_FORMAT_IS_INCORRECT, "FORMATTED", true);
            return;
        }

        if (unresolved == IPChecker.IPValidator.BLOCKED) {
            handleKick(user, username, uuid, address, isocode, CacheConf.IP_ADDRESS_IS_BLACKLISTED, "BLACKLIST", true);
            return;
        }

        if (!CacheConf.LOCALHOST) {
            // The IP-guard result counts only when LOCALHOST is false; UNSUCCESS records userdata
            // through handleBlacklist, while ERROR only kicks.
            if (success == Tristate.UNSUCCESS) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.THE_USER_IS_UNDER_PROTECTION, "IPGUARD", true);
                return;
            }

            if (success == Tristate.ERROR) {
                handleKick(user, username, uuid, address, isocode, CacheConf.A_DATABASE_ERROR_OCCURRED, "IPGUARD", true);
                return;
            }
        }

        // The stored reason is read from the same backend that answered the IP-guard check.
        if (!(!sqlDatabase.disableDatabase() ? sqlDatabase.getReason(username, uuid, address, reason -> handleUserdataTasks(user, username, uuid, address, isocode, reason, json, newJson), true)
                : createUserdata.getReason(username, uuid, address, reason -> handleUserdataTasks(user, username, uuid, address, isocode, reason, json, newJson), true))) {
            randomUtils.disconnect(user, "Failed to initiate Reason fetch!");
        }
    }

    private void handleUserdataTasks(ProxiedPlayer user, String username, String uuid, String address, String isocode, Reason reason, JsonObject json, JsonObject newJson) {
        Tristate state = reason.getState();

        // UNSUCCESS and ERROR both broadcast the failure, but only UNSUCCESS records userdata
        // before kicking.
        if (state == Tristate.UNSUCCESS) {
            randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username));
            handleBlacklist(user, username, uuid, address, isocode, reason.getReason(), "BLACKLIST", true);
            return;
        }

        if (state == Tristate.ERROR) {
            randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username));
            handleKick(user, username, uuid, address, isocode, reason.getReason(), "BLACKLIST", true);
            return;
        }

        // With LOCALHOST set, a user who passed the reason check is let through with none of the
        // checks below.
        if (CacheConf.LOCALHOST) return;

        // The permission, username and address exceptions are tried in that order, and the first
        // match only logs and ends all further checks.
        if (CacheConf.PERMISSION_EXCEPTION_ENABLED && randomUtils.hasPermission(user, CacheConf.PERMISSION_EXCEPTION)) {
            ConsoleSender.sendInfo("&8[&3»&8] &fYour &b" + username + " &8(&a" + address + "&8) &fis treated as an exception: &a" + CacheConf.PERMISSION_EXCEPTION);
            return;
        }

        if (vpnChecker.checkUsernamesException(username)) {
            ConsoleSender.sendInfo("&8[&3»&8] &fYour username &b" + username + " &fis treated as an exception!");
            return;
        }

        if (vpnChecker.checkAddressesException(address)) {
            ConsoleSender.sendInfo("&8[&3»&8] &fYour address &b" + address + " &fis treated as an exception!");
            return;
        }

        if (addressLimiterChecker.checkAddressCount(address, username)) {
            // checkNotification is false only here, so sendNotification picks the address-limiter
            // message.
            handleKick(user, username, uuid, address, isocode, CacheConf.EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS, "LIMITER", false);
            return;
        }

        if (ipChecker.checkCHANGE(address, username, uuid)) {
            handleKick(user, username, uuid, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ADDRESS, "ADDRESS CHANGE", true);
            return;
        }

        final String mode = CacheConf.SOCKETS_MODE;

        // When checkStatus accepts the reply, the country-change, VPN, proxy and country checks
        // run; when it rejects it and the mode is "ERROR", the socket check runs instead.
        if (jsonFetcher.checkStatus(json)) {
            if (vpnChecker.checkCHANGE(isocode, username, uuid)) {
                handleKick(user, username, uuid, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ISOCODE, "COUNTRY CHANGE", true);
                return;
            }

            if (CacheConf.ANTIVPN_ENABLED && vpnChecker.checkUseVPN(newJson, address)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_VPN, "VPN", true);
                return;
            }

            if (CacheConf.ANTIPROXY_ENABLED && vpnChecker.checkUsePROXY(newJson, address)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_PROXY, "PROXY", true);
                return;
            }

            if (vpnChecker.checkCOUNTRY(isocode)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_ISOCODE, "COUNTRY", true);
                return;
            }
        } else if (mode.equals("ERROR")) {
            disconnectSocketCheck(user, username, uuid, address, isocode);
            return;
        }

        // "ALWAYS" adds the socket check after the lookup checks pass, and also when the reply was
        // rejected. For example, an accepted reply with mode "ERROR" skips the socket check and
        // goes to the custom checks, while a rejected reply with mode "ALWAYS" reaches the socket
        // check here.
        if (mode.equals("ALWAYS")) {
            disconnectSocketCheck(user, username, uuid, address, isocode);
            return;
        }

        // Custom kick checks run only once every built-in check has passed.
        customKickMethods.handleCheckCustomKick(user, username, uuid, address, isocode);
    }

    private void disconnectSocketCheck(ProxiedPlayer user, String username, String uuid, String address, String isocode) {
        // A socket fetch that cannot be started disconnects the user without notifications.
        if (!socketFetcher.checkSocket(address, checkSocket -> handleSocketTasks(user, username, uuid, address, isocode, checkSocket), true)) {
            randomUtils.disconnect(user, "Failed to initiate Socket fetch!");
        }
    }

    private void handleSocketTasks(ProxiedPlayer user, String username, String uuid, String address, String isocode, boolean checkSocket) {
        // A true socket result records userdata and kicks with mode SOCKET; a false one continues
        // to the custom checks.
        if (checkSocket) handleBlacklist(user, username, uuid, address, isocode, CacheConf.IP_ADDRESS_SOCKET_IS_BLOCKED, "SOCKET", true);
        else customKickMethods.handleCheckCustomKick(user, username, uuid, address, isocode);
    }

    private void handleKick(ProxiedPlayer user, String username, String uuid, String address, String iso, String reason, String mode, Boolean checkNotification) {
        // Discord and broadcast notifications are sent only when disconnect returns true, so a
        // user who was not disconnected produces no reports.
        if (randomUtils.disconnect(user, reason)) {
            discordNotification.sendDiscord(mode, username, address, iso);
            sendNotification(user, username, iso, address, mode, checkNotification);
        }
    }

    private void handleBlacklist(ProxiedPlayer user, String username, String uuid, String address, String iso, String reason, String mode, Boolean checkNotification) {
        // Userdata is recorded before the kick, with !LOCALHOST passed as the last argument.
        createUserdata.automaticUserdataCreate(createUserdata.getUserdata(), username, uuid, address, reason, !CacheConf.LOCALHOST);
        handleKick(user, username, uuid, address, iso, reason, mode, checkNotification);
    }

    private void sendNotification(ProxiedPlayer user, String username, String iso, String address, String mode, Boolean checkNotification) {
        // A true flag fills the anti-VPN template with the user, ISO code and mode; a false flag
        // fills the limiter template with the address and the list from getName.
        final String notification = checkNotification
                ? CacheConf.ANTI_VPN_NOTIFICATION.replace("%user%", username).replace("%isocode%", iso).replace("%mode%", mode)
                : CacheConf.ADDRESS_LIMITER_NOTIFICATION.replace("%address%", address).replace("%list%", addressLimiterChecker.getName(address));
        // The same text goes to the broadcast and to the console.
        randomUtils.broadcast(user, notification);
        ConsoleSender.sendInfo(notification);
    }
}
