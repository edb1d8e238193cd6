package mc.cytabex.hu.webhook;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mc.cytabex.hu.createconf.CacheConf;

/**
 * Posts one message with embeds to a Discord webhook. The JSON is written by hand: the
 * description may already hold literal backslash-n sequences (see DiscordNotification), which
 * are kept as JSON line breaks instead of being escaped again.
 */
public class DiscordWebhook {

    private final String url;
    private final List<setEmbed> embeds = new ArrayList<>();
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
        final StringBuilder embedsJson = new StringBuilder("[");
        for (setEmbed embed : embeds) {
            embedsJson.append(embedsJson.length() > 1 ? "," : "").append(embed.toJson());
        }

        final StringBuilder json = new StringBuilder("{");
        field(json, "username", quote(username, false));
        field(json, "avatar_url", quote(avatarUrl, false));
        field(json, "embeds", embedsJson.append(']').toString());
        json.append('}');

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
            urlConnection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT * 1000);
            urlConnection.setReadTimeout(CacheConf.SET_READ_TIMEOUT * 1000);
            urlConnection.setDoOutput(true);

            try (final OutputStream outputStream = urlConnection.getOutputStream()) {
                outputStream.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }

            final int responseCode = urlConnection.getResponseCode();
            if (responseCode < 200 || responseCode > 299)
                throw new IOException("Discord webhook answered " + responseCode);

            try (final InputStream inputStream = urlConnection.getInputStream()) {
                if (inputStream != null)
                    inputStream.readAllBytes();
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Appends "key":value to an object still being written; a null value is left out.
     */
    private static void field(StringBuilder json, String key, String value) {
        if (value == null)
            return;

        if (json.charAt(json.length() - 1) != '{')
            json.append(',');
        json.append('"').append(key).append("\":").append(value);
    }

    /**
     * A nested object of the given fields (key, value, key, value, ...), or null when every value
     * is null.
     */
    private static String object(String... fields) {
        final StringBuilder json = new StringBuilder("{");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            field(json, fields[i], fields[i + 1]);
        }
        return json.length() > 1 ? json.append('}').toString() : null;
    }

    /**
     * JSON string (null stays null); with keepNewlines a backslash followed by n is written as it
     * is, so it stays a line break.
     */
    private static String quote(String text, boolean keepNewlines) {
        if (text == null)
            return null;

        final StringBuilder builder = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\\' && keepNewlines && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                builder.append("\\n");
                i++;
                continue;
            }

            switch (c) {
                case '"': builder.append("\\\""); break;
                case '\\': builder.append("\\\\"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                default:
                    if (c < 0x20) builder.append(String.format("\\u%04x", (int) c));
                    else builder.append(c);
            }
        }
        return builder.append('"').toString();
    }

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

        private String toJson() {
            final StringBuilder json = new StringBuilder("{");
            field(json, "author", object("name", quote(authorName, false), "url", quote(authorUrl, false), "icon_url", quote(authorIcon, false)));
            field(json, "description", quote(description, true));
            field(json, "thumbnail", object("url", quote(thumbnail, false)));
            field(json, "footer", object("text", quote(footerText, false), "icon_url", quote(footerIcon, false)));
            return json.append('}').toString();
        }
    }
}
