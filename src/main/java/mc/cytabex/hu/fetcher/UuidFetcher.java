package mc.cytabex.hu.fetcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.utils.PlatformUtils;

public class UuidFetcher {

    /**
     * Consulted only in AUTO mode.
     */
    private final boolean onlineMode;
    private final JsonFetcher jsonFetcher = new JsonFetcher();

    public UuidFetcher(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    public boolean isUnresolved(String uuid) {
        // Both null and CacheConf.UNKNOWN mean no uuid was found.
        return uuid == null || uuid.equals(CacheConf.UNKNOWN);
    }

    /**
     * Looks the uuid up off the calling thread; the consumer gets CacheConf.UNKNOWN when it
     * cannot be had. Returns false, without calling the consumer, when the task could not start.
     */
    public boolean getUuid(String name, Consumer<String> consumer, boolean checkSynchronously) {
        if (name == null || consumer == null)
            return false;

        return PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, getUuid(name), checkSynchronously));
    }

    /**
     * UUID-fetcher.Mode: CRACKED gives the offline uuid, PREMIUM the profile service's one, AUTO
     * follows the host's online mode.
     */
    private String getUuid(String name) {
        // Matched exactly and case-sensitively, so "auto" falls through to the error.
        switch (CacheConf.UUID_GENERATOR_MODE) {
            case "CRACKED":
                return getOfflineUuid(name);
            case "PREMIUM":
                return getPremiumUuid(name);
            case "AUTO":
                return onlineMode ? getPremiumUuid(name) : getOfflineUuid(name);
        }
        PlatformUtils.sendError("&cError! &cThe set UUID-fetcher mode is invalid: &5" + CacheConf.UUID_GENERATOR_MODE);
        return CacheConf.UNKNOWN;
    }

    /**
     * The uuid an offline-mode server gives the name; it depends on the name alone.
     */
    public String getOfflineUuid(String name) {
        // A version 3, name-based uuid from the MD5 of the prefixed name; case matters, so "Steve"
        // and "steve" get different uuids.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Blocking lookup at the profile service (JVM property cytabex.profile.url, default the
     * public one). An unknown name (204 or 404) and every failure give CacheConf.UNKNOWN.
     */
    public String getPremiumUuid(String name) {
        // The name is URL-encoded, so spaces or slashes in it cannot change the path.
        final URL url = jsonFetcher.getUrl(System.getProperty("cytabex.profile.url", "https://api.mojang.com/users/profiles/minecraft/")
                + URLEncoder.encode(name, StandardCharsets.UTF_8));
        if (url == null)
            return CacheConf.UNKNOWN;

        final HttpURLConnection urlConnection = jsonFetcher.openConnection(url);
        if (urlConnection == null)
            return CacheConf.UNKNOWN;

        try {
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (final InputStream inputStream = urlConnection.getInputStream()) {
                    final JsonElement json = JsonParser.parseReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    if (json.isJsonObject())
                        return formatUuid(jsonFetcher.getTextResult(json.getAsJsonObject(), "id"));
                }
                PlatformUtils.sendError("&cError! &cThe profile response is not a Json object! &8(&7" + name + "&8)");
            } else if (responseCode != HttpURLConnection.HTTP_NO_CONTENT && responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
                PlatformUtils.sendError("&cError! &cThe website is in an unstable state: &5" + responseCode + " &8(&7" + name + "&8)");
            }
        } catch (Exception ex) {
            PlatformUtils.sendError("&cError! &cFailed to read the profile response! &8(&7" + name + "&8)", ex);
        } finally {
            // Runs on every path, the early return included.
            jsonFetcher.closeConnection(urlConnection);
        }
        return CacheConf.UNKNOWN;
    }

    /**
     * The service gives the id without dashes; e.g. "0a11ce00000040008000000000000001" becomes
     * "0a11ce00-0000-4000-8000-000000000001".
     */
    private String formatUuid(String id) {
        // Exactly 32 hex digits; anything else, dashed ids included, is refused before
        // UUID.fromString sees it.
        if (id == null || !id.matches("[0-9a-fA-F]{32}")) {
            PlatformUtils.sendError("&cError! &cThe profile id is invalid: &5" + id);
            return CacheConf.UNKNOWN;
        }
        // toString prints lower case, so an upper-case id comes out in lower case.
        return UUID.fromString(id.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")).toString();
    }
}
