/*
 * Tests CustomKickMethods.matches: a rule matches when any one of its name, address-prefix or
 * country lists matches, names and countries compare without regard to case, and an empty rule
 * matches nothing.
 */
package cord.cytabex.hu.kick;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.md_5.bungee.config.Configuration;

import org.junit.jupiter.api.Test;

class CustomKickMethodsTest {

    @Test
    void aRuleMatchesByNameAddressPrefixOrCountry() {
        final Configuration rule = new Configuration();
        rule.set("Usernames", List.of("Griefer"));
        rule.set("Addresses", List.of("127.50."));
        rule.set("Isocodes", List.of("ru"));
        assertTrue(CustomKickMethods.matches(rule, "griefer", "127.10.0.1", "HU"));
        assertTrue(CustomKickMethods.matches(rule, "steve", "127.50.3.4", "HU"));
        assertTrue(CustomKickMethods.matches(rule, "steve", "127.10.0.1", "RU"));
        // None of the three lists match, so the rule does not apply.
        assertFalse(CustomKickMethods.matches(rule, "steve", "127.10.0.1", "HU"));
        assertFalse(CustomKickMethods.matches(new Configuration(), "steve", "127.50.3.4", "RU"));
    }
}
