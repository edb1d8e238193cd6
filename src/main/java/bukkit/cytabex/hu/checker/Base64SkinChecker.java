package bukkit.cytabex.hu.checker;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Static check used by CreateConf.getSkin on skin texture values read from the config.
 */
public class Base64SkinChecker {

    /**
     * A skin value is Base64 of a JSON object whose textures.SKIN.url is a texture at
     * textures.minecraft.net, e.g. {"textures":{"SKIN":{"url":"http://textures.minecraft.net/texture/..."}}}.
     * Anything else, including null or text that is not Base64 or not JSON, gives false.
     */
    public static boolean isValidSkinBase64(String value) {
        if (value == null || value.trim().isEmpty()) return false;
        try {
            // The basic decoder is used, so URL-safe Base64 containing '-' or '_' is rejected as
            // not Base64.
            final JsonElement json = JsonParser.parseString(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
            if (!json.isJsonObject()) return false;
            final JsonObject skin = getObject(getObject(json.getAsJsonObject(), "textures"), "SKIN");
            if (skin == null || !skin.has("url") || !skin.get("url").isJsonPrimitive()) return false;
            final String url = skin.get("url").getAsString();
            return url.startsWith("http://textures.minecraft.net/texture/") || url.startsWith("https://textures.minecraft.net/texture/");
        } catch (RuntimeException ex) {
            // IllegalArgumentException (not Base64) and JsonParseException (not JSON).
            return false;
        }
    }

    private static JsonObject getObject(JsonObject json, String key) {
        // Returns null for a null parent, a missing key or a non-object value, so the nested
        // lookup above needs no separate checks.
        return json != null && json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : null;
    }
}
