/*
 * Sends one JSON message to a Discord webhook: the caller builds it with setUsername, setAvatarUrl
 * and addEmbed, then calls execute once. execute turns each setEmbed into JSON through its toJson,
 * leaves out every null field via add and addObject, and POSTs the result with the timeouts from
 * CacheConf. Any failure to connect, send or get a 2xx answer reaches the caller as an
 * IOException, and the connection is disconnected in every case.
 */
package mc.cytabex.hu.webhook;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import mc.cytabex.hu.createconf.CacheConf;

/**
 * Posts one message with embeds to a Discord webhook.
 */
public class DiscordWebhook {

    /**
     * The webhook address, read only when execute opens the connection, so a malformed address
     * fails there and not in the constructor.
     */
    private final String url;
    /**
     * Embeds in the order they were added; execute writes them in this order, and an empty list
     * still sends an empty embeds array.
     */
    private final List<setEmbed> embeds = new ArrayList<>();
    /**
     * Null unless set, and then the username key is left out of the JSON.
     */
    private String username;
    private String avatarUrl;

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void addEmbed(setEmbed embed) {
        embeds.add(embed);
    }

    /**
     * Any answer other than 2xx counts as a failure too, so the caller's warning is printed.
     */
    public void execute() throws IOException {
        // Built on every call, so each execute sends every embed added so far.
        final JsonArray embedsJson = new JsonArray();
        for (setEmbed embed : embeds) {
            embedsJson.add(embed.toJson());
        }

        final JsonObject json = new JsonObject();
        add(json, "username", username);
        add(json, "avatar_url", avatarUrl);
        json.add("embeds", embedsJson);

        // new URL throws MalformedURLException, itself an IOException, for text that is not a URL;
        // the catch below turns a non-HTTP address into an IOException too.
        final HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
        } catch (ClassCastException ex) {
            throw new IOException("Not an HTTP address: " + url, ex);
        }

        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("User-Agent", "CytaBex");
            // The CacheConf values are in seconds, so 5 becomes 5000 ms; a value of 0 means no
            // timeout for HttpURLConnection.
            urlConnection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT * 1000);
            urlConnection.setReadTimeout(CacheConf.SET_READ_TIMEOUT * 1000);
            // Needed before getOutputStream, which throws otherwise.
            urlConnection.setDoOutput(true);

            // Closing the stream here, before getResponseCode, finishes the request body.
            try (final OutputStream outputStream = urlConnection.getOutputStream()) {
                outputStream.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }

            // This call sends the request and waits for the status line, so a read timeout
            // surfaces here as an IOException.
            final int responseCode = urlConnection.getResponseCode();
            // Example: 204 passes, while 400 or 429 throws with the code in the message.
            if (responseCode < 200 || responseCode > 299)
                throw new IOException("Discord webhook answered " + responseCode);

            // The body is read to its end and dropped.
            try (final InputStream inputStream = urlConnection.getInputStream()) {
                if (inputStream != null)
                    inputStream.readAllBytes();
            }
        } finally {
            // Runs on success and on every exception above, so no connection is left open.
            urlConnection.disconnect();
        }
    }

    /**
     * Adds the text under the key; a null text is left out.
     */
    private static void add(JsonObject json, String key, String value) {
        if (value != null)
            json.addProperty(key, value);
    }

    /**
     * Adds a nested object of the given fields (key, value, key, value, ...); it is left out when
     * every value is null.
     */
    private static void addObject(JsonObject json, String key, String... fields) {
        // Example: fields "url", null gives an empty object, which is not added; "text", "Hi",
        // "icon_url", null gives {"text":"Hi"}.
        final JsonObject object = new JsonObject();
        // The loop needs a value after each key, so an odd count ignores the last key: with 3
        // fields only i = 0 runs.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            add(object, fields[i], fields[i + 1]);
        }
        if (object.size() > 0)
            json.add(key, object);
    }

    /**
     * Builder for one embed; every setter returns this so calls chain, and unset fields stay null
     * and are left out by toJson.
     */
    public static class setEmbed {

        private String authorName;
        private String authorUrl;
        private String authorIcon;
        private String description;
        private String thumbnail;
        private String footerText;
        private String footerIcon;

        public setEmbed setAuthor(String name, String url, String icon) {
            this.authorName = name;
            this.authorUrl = url;
            this.authorIcon = icon;
            return this;
        }

        public setEmbed setDescription(String description) {
            this.description = description;
            return this;
        }

        public setEmbed setThumbnail(String url) {
            this.thumbnail = url;
            return this;
        }

        public setEmbed setFooter(String text, String icon) {
            this.footerText = text;
            this.footerIcon = icon;
            return this;
        }

        /**
         * Makes a new object on every call from the current field values.
         */
        private JsonObject toJson() {
            final JsonObject json = new JsonObject();
            addObject(json, "author", "name", authorName, "url", authorUrl, "icon_url", authorIcon);
            // The description holds literal backslash-n sequences (see DiscordNotification): they
            // are line breaks.
            add(json, "description", description != null ? description.replace("\\n", "\n") : null);
            addObject(json, "thumbnail", "url", thumbnail);
            addObject(json, "footer", "text", footerText, "icon_url", footerIcon);
            return json;
        }
    }
}
