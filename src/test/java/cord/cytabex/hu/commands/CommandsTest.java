package cord.cytabex.hu.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mc.cytabex.hu.createconf.CacheConf;

import org.junit.jupiter.api.Test;

/**
 * The text building the blacklist and protection commands share; the commands themselves need a
 * proxy and are tested through the stand-in host.
 */
class CommandsTest {

    @Test
    void listJoinsTheNamesOrGivesTheEmptyText() {
        assertEquals("Blacklisted: a, b", CommandUtils.getList(Arrays.asList("a", "b"), "none", "Blacklisted: %blacklisted%", "%blacklisted%"));
        assertEquals("none", CommandUtils.getList(Collections.emptyList(), "none", "Blacklisted: %blacklisted%", "%blacklisted%"));
    }

    @Test
    void dataFillsEveryKeyAndTheName() {
        CacheConf.UNKNOWN = "Unknown";
        final Map<String, String> data = new HashMap<>();
        data.put("uuid", "u-1");
        data.put("address", "127.0.0.2, 127.0.0.3");
        data.put("reason", null);
        assertEquals("Steve u-1 127.0.0.2, 127.0.0.3 Unknown", CommandUtils.getData("%username% %uuid% %address% %reason%", "Steve", data));
    }
}
