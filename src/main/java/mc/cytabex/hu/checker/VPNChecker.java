/*
 * Policy checks for incoming connections: exemption lists, a country blacklist or whitelist, VPN
 * and proxy verdicts from a JSON lookup result, and detection of a player's country changing.
 * Lists and modes are read from CacheConf on each call rather than copied. The nested CheckIsoCode
 * keeps static maps, so its country memory is shared by every VPNChecker instance.
 */
package mc.cytabex.hu.checker;

import java.util.List;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.fetcher.JsonFetcher;
import com.google.gson.JsonObject;
import mc.cytabex.hu.map.ChronMap;
import mc.cytabex.hu.utils.ShutdownUtils;

public class VPNChecker {

    private final JsonFetcher jsonFetcher;

    public VPNChecker(JsonFetcher jsonFetcher) {
        this.jsonFetcher = jsonFetcher;

        if (jsonFetcher == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("VPNChecker class failed to load!");
        }
    }

    public List<String> getUsernamesException() {
        return CacheConf.USERNAME_EXCEPTION;
    }

    public boolean checkUsernamesException(String username) {
        return getUsernamesException().contains(username);
    }

    public List<String> getAddressesException() {
        return CacheConf.EXCEPTION;
    }

    public boolean checkAddressesException(String address) {
        return getAddressesException().contains(address);
    }

    public List<String> getIsoCodes() {
        return CacheConf.ISOCODE;
    }

    /**
     * Returns true when the country should be blocked. In BLACKLIST mode listed codes are blocked;
     * in WHITELIST mode unlisted codes are. With WHITELIST and [HU], "DE" gives true. Any other
     * mode value blocks nothing.
     */
    public boolean checkCOUNTRY(String isocode) {
        switch (CacheConf.ISOCODE_CHECK) {
            case "BLACKLIST":
                return getIsoCodes().contains(isocode);
            case "WHITELIST":
                return !getIsoCodes().contains(isocode);
            default:
                return false;
        }
    }

    /**
     * The lookup's "type" text is compared with each whitelist entry through checkResult. One
     * match clears the address, so an empty whitelist flags every result.
     */
    public boolean checkUseVPN(JsonObject jsonObject, String address) {
        final String str = jsonFetcher.getTextResult(jsonObject, "type");
        for (String whitelisted : CacheConf.ANTIVPN_WHITELIST) {
            if (jsonFetcher.checkResult(str, whitelisted, true))
                return false;
        }
        return true;
    }

    /**
     * Same rule as checkUseVPN, applied to the "proxy" field and ANTIPROXY_WHITELIST.
     */
    public boolean checkUsePROXY(JsonObject jsonObject, String address) {
        final String str = jsonFetcher.getTextResult(jsonObject, "proxy");
        for (String whitelisted : CacheConf.ANTIPROXY_WHITELIST) {
            if (jsonFetcher.checkResult(str, whitelisted, true))
                return false;
        }
        return true;
    }

    public String getIsoCode(JsonObject jsonObject) {
        return jsonFetcher.getTextResult(jsonObject, "isocode");
    }

    public boolean checkCHANGE(String isocode, String name, String uuid) {
        return CheckIsoCode.checkIsoCode(isocode, name, uuid);
    }

    /**
     * Remembers the first country seen for each username and for each uuid, in separate maps, and
     * reports later sightings that differ.
     */
    static class CheckIsoCode {

        private final static ChronMap<String, String> isocodesByUsername = new ChronMap<>();
        private final static ChronMap<String, String> isocodesByUuid = new ChronMap<>();

        private static boolean checkIsoCode(String isocode, String usernameOrUuid, boolean byUsername) {
            // When switching detection is off, nothing is recorded, so first sightings made while
            // it was off are not remembered.
            if (!CacheConf.SWITCH_ISOCODE) {
                return false;
            }

            final ChronMap<String, String> isocodes = getIsoCodesMap(byUsername);
            // A first sighting stores the code and passes. Later calls compare without
            // overwriting, so the first code stays the reference: HU then DE gives true, and a
            // later HU gives false.
            if (!isocodes.containsKey(usernameOrUuid)) {
                isocodes.store(usernameOrUuid, isocode);
                return false;
            }

            return !isocodes.get(usernameOrUuid).equals(isocode);
        }

        private static ChronMap<String, String> getIsoCodesMap(boolean byUsername) {
            return byUsername ? isocodesByUsername : isocodesByUuid;
        }

        static boolean checkIsoCode(String isocode, String username, String uuid) {
            // The check short-circuits, so when the username already flags a change, the uuid map
            // is neither consulted nor given a first entry on that call.
            if (checkIsoCode(isocode, username, true)) {
                return true;
            }
            return checkIsoCode(isocode, uuid, false);
        }
    }
}
