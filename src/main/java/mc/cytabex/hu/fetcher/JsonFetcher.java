package mc.cytabex.hu.fetcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.utils.PlatformUtils;

/**
 * Builds lookups for the VPN service; every connection opened here is closed again through
 * closeConnection.
 */
public class JsonFetcher {

    /**
     * The VPN service's base address; the JVM property cytabex.vpn.url points it elsewhere
     * (e.g. the stand-in in stubs/services).
     */
    public String getWebsiteUrl(String address) {
        // The address is appended as given, without encoding, so it must already be valid in a
        // path.
        return System.getProperty("cytabex.vpn.url", "https://proxycheck.io/v2/") + address
                + "?key=" + CacheConf.CODE + "&vpn=1&asn=1";
    }

    /**
     * Fetches off the calling thread, trying up to attempts times. Every failure hands the
     * consumer an empty JsonObject, so checkStatus is false for it. Returns false, without
     * calling the consumer, when the task could not start.
     */
    public boolean getJson(String address, int attempts, String url, Consumer<JsonObject> consumer, boolean checkSynchronously) {
        // Nulls are refused before any task is scheduled, so the consumer is never called for
        // them.
        if (address == null || url == null || consumer == null)
            return false;

        return PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, getJson(address, attempts, url), checkSynchronously));
    }

    private JsonObject getJson(String address, int attempts, String url) {
        // An invalid url makes no request at all and gives the empty object.
        final URL websiteUrl = getUrl(url);
        if (websiteUrl != null) {
            // Stops at the first parsed answer; attempts 3 means at most three requests, and 0 or
            // less means none.
            for (int attempt = 0; attempt < attempts; attempt++) {
                final JsonObject json = fetchJson(address, websiteUrl);
                if (json != null)
                    return json;
            }
        }
        return new JsonObject();
    }

    /**
     * One request; null when it failed, so the caller may try again.
     */
    private JsonObject fetchJson(String address, URL url) {
        final HttpURLConnection urlConnection = openConnection(url);
        if (urlConnection == null)
            return null;

        try {
            // getResponseCode sends the request; every code but 200, other 2xx included, counts as
            // a failed attempt.
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                PlatformUtils.sendError("&cError! &cThe website is in an unstable state: &5" + responseCode + " &8(&7" + address + "&8)");
                return null;
            }

            try (final InputStream inputStream = urlConnection.getInputStream()) {
                // Malformed text throws here and lands in the catch; valid Json that is not an
                // object falls through to the error after this block.
                final JsonElement json = JsonParser.parseReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    return json.getAsJsonObject();
            }
            PlatformUtils.sendError("&cError! &cThe response is not a Json object! &8(&7" + address + "&8)");
        } catch (Exception ex) {
            // Timeouts, I/O errors and parse errors all end here and count as a failed attempt.
            PlatformUtils.sendError("&cError! &cFailed to read the Json response! &8(&7" + address + "&8)", ex);
        } finally {
            // Runs on every path, the successful return included, so no connection stays open
            // between attempts.
            closeConnection(urlConnection);
        }
        return null;
    }

    /**
     * The service answers {"status": .., "<address>": {..}}; this is the address' object, or an
     * empty one when it is missing.
     */
    public JsonObject getJsonResult(JsonObject json, String address) {
        // The instanceof test covers a missing key and a non-object value alike, so
        // getAsJsonObject below cannot throw.
        if (json != null && address != null && json.get(address) instanceof JsonObject)
            return json.getAsJsonObject(address);

        return new JsonObject();
    }

    /**
     * The key's value as text; CacheConf.UNKNOWN when it is missing or not a plain value.
     */
    public String getTextResult(JsonObject json, String key) {
        // Numbers and booleans come back as their text, e.g. 5 gives "5"; a Json null is not a
        // primitive and gives UNKNOWN.
        if (json != null && key != null && json.get(key) != null && json.get(key).isJsonPrimitive())
            return json.get(key).getAsString();

        return CacheConf.UNKNOWN;
    }

    public boolean checkResult(String str, String expected, boolean ignoreCase) {
        if (str == null || expected == null)
            return false;

        return ignoreCase ? str.equalsIgnoreCase(expected) : str.equals(expected);
    }

    /**
     * A "warning" answer still carries the address' data, so it counts as usable.
     */
    public boolean checkStatus(JsonObject json) {
        final String status = getTextResult(json, "status");
        // Case is ignored, so "OK" and "Warning" count too.
        return checkResult(status, "ok", true) || checkResult(status, "warning", true);
    }

    public URL getUrl(String url) {
        try {
            return new URL(url);
        } catch (NullPointerException | MalformedURLException ex) {
            // A null url throws NullPointerException and is reported the same way as a malformed
            // one.
            PlatformUtils.sendError("&cError! &cThe website address is invalid: &5" + url);
            return null;
        }
    }

    /**
     * Timeouts come from Json-fetcher.* in seconds; null when the connection cannot be made.
     */
    public HttpURLConnection openConnection(URL url) {
        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "CytaBex");
            // Seconds become milliseconds, e.g. 5 gives 5000, and 0 means no limit; a negative
            // value throws IllegalArgumentException, caught below.
            urlConnection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT * 1000);
            urlConnection.setReadTimeout(CacheConf.SET_READ_TIMEOUT * 1000);
            urlConnection.setUseCaches(CacheConf.SET_USE_CACHES);
            return urlConnection;
        } catch (IOException | ClassCastException | IllegalArgumentException ex) {
            // ClassCastException here means the scheme does not give an HTTP connection, e.g.
            // file:.
            PlatformUtils.sendError("&cError! &cFailed to open the connection: &5" + url, ex);
            return null;
        }
    }

    public void closeConnection(HttpURLConnection urlConnection) {
        if (urlConnection != null)
            urlConnection.disconnect();
    }
}
