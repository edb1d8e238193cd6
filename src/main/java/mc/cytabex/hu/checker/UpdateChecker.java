/*
 * Checks for a newer release by building a resource update URL, fetching it through the
 * JsonFetcher and taking the first whitespace-separated token of the response body as the remote
 * version. getVersionChecker runs the fetch asynchronously through PlatformUtils. Its callback
 * compares the result with "v" plus the current version and reports a difference to the target or
 * the console. Every failure path logs an error and yields CacheConf.UNKNOWN instead of throwing,
 * so callers compare against that sentinel.
 */
package mc.cytabex.hu.checker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.fetcher.JsonFetcher;
import mc.cytabex.hu.utils.PlatformUtils;
import mc.cytabex.hu.utils.ShutdownUtils;

public class UpdateChecker {

    private final JsonFetcher jsonFetcher;

    public UpdateChecker(JsonFetcher jsonFetcher) {
        this.jsonFetcher = jsonFetcher;

        // The field is assigned first. A null fetcher then calls ShutdownUtils.shutdown before
        // throwing, so the checker cannot be used without a fetcher.
        if (jsonFetcher == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("UpdateChecker class failed to load!");
        }
    }

    public String getWebsiteUrl(int resource) {
        return "https://api.spigotmc.org/legacy/update.php?resource=" + resource;
    }

    /**
     * A null url returns false without scheduling anything. Otherwise the result of
     * runTaskAsynchronously is returned, and the consumer later receives the blocking overload's
     * result, which is UNKNOWN on any failure.
     */
    public boolean getNewVersion(String url, Consumer<String> consumer) {
        if (url != null)
            return PlatformUtils.runTaskAsynchronously(()
                    -> PlatformUtils.callback(consumer, getNewVersion(url), true));

        return false;
    }

    /**
     * Runs network I/O on the calling thread. Each stage, from URL creation to connection,
     * response code and body, returns UNKNOWN as soon as it fails.
     */
    public String getNewVersion(String url) {
        final URL websiteUrl = jsonFetcher.getUrl(url);
        if (websiteUrl == null)
            return CacheConf.UNKNOWN;

        final HttpURLConnection urlConnection = jsonFetcher.openConnection(websiteUrl);
        if (urlConnection == null)
            return CacheConf.UNKNOWN;

        try {
            final int responseCode = urlConnection.getResponseCode();

            // getResponseCode gives -1 when the reply is not valid HTTP. Any other non-200 code,
            // such as 404, is logged with its value.
            if (responseCode > -1) {
                if (responseCode == HttpURLConnection.HTTP_OK)
                    return handleResponse(urlConnection);

                PlatformUtils.sendError("&cError! &cThe website is in an unstable state: &5" + responseCode);
            } else {
                PlatformUtils.sendError("&cError! &cFailed to retrieve HTTP response code!");
            }
        } catch (IOException ex) {
            PlatformUtils.sendError("&cError! &cFailed to retrieve HTTP response code!", ex);
        } finally {
            // Runs on every path, including the successful return from handleResponse, which has
            // already read the body by then.
            jsonFetcher.closeConnection(urlConnection);
        }

        return CacheConf.UNKNOWN;
    }

    private String handleResponse(HttpURLConnection urlConnection) {
        try (final InputStream inputStream = urlConnection.getInputStream()) {
            try (final Scanner scanner = new Scanner(inputStream)) {
                // Only the first token is used. A body of "1.2.3\n" yields "1.2.3", and an empty
                // body logs an error and yields UNKNOWN.
                if (scanner.hasNext()) {
                    final String version = scanner.next();
                    if (version != null)
                        return version;

                    PlatformUtils.sendError("&cError! &cThe retrieved version number is null!");
                } else {
                    PlatformUtils.sendError("&cError! &cNext text not found!");
                }
            }
        } catch (Exception ex) {
            PlatformUtils.sendError("&cError! &cFailed to read the response!", ex);
        }

        return CacheConf.UNKNOWN;
    }

    public void getVersionChecker(Object o, String pluginName, int resource) {
        getNewVersion(getWebsiteUrl(resource), newVersion -> {
            // Equality is exact. A remote "v1.0" matches a current version of "1.0", and any other
            // differing string, not only a higher one, triggers the new-version notice.
            final String currentVersion = "v" + PlatformUtils.getCurrentVersion();
            if (!newVersion.equals(CacheConf.UNKNOWN) && !newVersion.equals(currentVersion)) {
                send(o, "§f");
                send(o, "§2§lInfo! §a" + pluginName + " new version found!");
                send(o, "§f §8» §fNew version: §e" + newVersion);
                send(o, "§f §8» §fCurrent version: §e" + currentVersion);
                send(o, "§f");
            } else if (o == null) {
                ConsoleSender.sendInfo("§f");
                ConsoleSender.sendInfo("&2Info! &a" + pluginName + " new version not found!");
                ConsoleSender.sendInfo("§f");
            }
        });
    }

    private void send(Object o, String s) {
        PlatformUtils.sendError(o, s);
    }
}
