/*
 * Checks how JsonFetcher reads answers with a top-level status field and one object keyed by the
 * queried address. Missing keys, null input and error answers fall back to the CacheConf.UNKNOWN
 * text or an empty object instead of throwing.
 */
package mc.cytabex.hu.fetcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mc.cytabex.hu.createconf.CacheConf;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JsonFetcherTest {

    private final JsonFetcher fetcher = new JsonFetcher();

    @BeforeEach
    void setUp() {
        // The fallback text is a static field shared with other classes, so each test starts from
        // a known value.
        CacheConf.UNKNOWN = "Unknown";
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void okAnswerGivesTheAddressData() {
        JsonObject json = parse("{\"status\":\"ok\",\"127.20.0.1\":{\"proxy\":\"yes\",\"type\":\"VPN\",\"isocode\":\"NL\"}}");
        // The address data sits next to status under a key equal to the address string, which is
        // what getJsonResult looks up.
        JsonObject result = fetcher.getJsonResult(json, "127.20.0.1");

        assertTrue(fetcher.checkStatus(json));
        assertEquals("yes", fetcher.getTextResult(result, "proxy"));
        assertEquals("VPN", fetcher.getTextResult(result, "type"));
        assertEquals("NL", fetcher.getTextResult(result, "isocode"));
    }

    @Test
    void warningAnswerIsUsable() {
        // A warning status is still accepted, just like ok.
        assertTrue(fetcher.checkStatus(parse("{\"status\":\"warning\",\"message\":\"x\"}")));
    }

    @Test
    void errorAnswerHasNoData() {
        JsonObject json = parse("{\"status\":\"error\",\"message\":\"No data.\"}");
        JsonObject result = fetcher.getJsonResult(json, "127.0.0.1");

        assertFalse(fetcher.checkStatus(json));
        assertEquals(0, result.size());
        assertEquals("Unknown", fetcher.getTextResult(result, "type"));
    }

    @Test
    void missingKeysGiveUnknown() {
        JsonObject json = new JsonObject();

        // With no status key, the answer counts as unusable.
        assertFalse(fetcher.checkStatus(json));
        assertEquals("Unknown", fetcher.getTextResult(json, "status"));
        assertEquals("Unknown", fetcher.getTextResult(null, "status"));
        assertEquals(0, fetcher.getJsonResult(null, "127.0.0.1").size());
    }

    @Test
    void checkResultMatchesCase() {
        // The third argument turns on case-insensitive matching: true accepts "Residential" for
        // "residential" and false refuses it. A null value does not match.
        assertTrue(fetcher.checkResult("Residential", "residential", true));
        assertFalse(fetcher.checkResult("Residential", "residential", false));
        assertFalse(fetcher.checkResult(null, "no", true));
    }
}
