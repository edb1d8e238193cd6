/*
 * Checks how HostnameChecker.isAllowed judges a hostname against the shared CacheConf.HOSTNAME
 * list under each mode and match rule. It does this by setting the static configuration fields
 * before every call.
 */
package mc.cytabex.hu.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.state.Tristate;

import org.junit.jupiter.api.Test;

class HostnameCheckerTest {

    /**
     * Both settings are static and stay set after the call, so each assertion passes its own mode
     * and rule rather than inheriting the previous ones.
     */
    static Tristate check(String mode, String check, String hostname) {
        CacheConf.HOSTNAME_MODE = mode;
        CacheConf.HOSTNAME_CHECK = check;
        return HostnameChecker.isAllowed(hostname);
    }

    @Test
    void modesAndChecks() {
        // Both tests fill the same static list, so it is cleared first to keep one test's entries
        // out of the other.
        CacheConf.HOSTNAME.clear();
        CacheConf.HOSTNAME.addAll(List.of("play.", "example.net"));
        assertEquals(Tristate.SUCCESS, check("NONE", "EQUALS", "anything"));
        assertEquals(Tristate.SUCCESS, check("WHITELIST", "STARTS_WITH", "play.example.org"));
        assertEquals(Tristate.UNSUCCESS, check("WHITELIST", "STARTS_WITH", "www.play.org"));
        assertEquals(Tristate.SUCCESS, check("WHITELIST", "CONTAINS", "www.play.org"));
        assertEquals(Tristate.UNSUCCESS, check("WHITELIST", "EQUALS", "www.example.net"));
        assertEquals(Tristate.UNSUCCESS, check("BLACKLIST", "EQUALS", "example.net"));
        assertEquals(Tristate.SUCCESS, check("BLACKLIST", "EQUALS", "other.org"));
    }

    @Test
    void aWrongModeOrCheckIsAnError() {
        CacheConf.HOSTNAME.clear();
        CacheConf.HOSTNAME.add("play.");
        // An unknown mode or match rule gives ERROR rather than either verdict, whichever list
        // type is set.
        assertEquals(Tristate.ERROR, check("GREYLIST", "EQUALS", "play.example.net"));
        assertEquals(Tristate.ERROR, check("WHITELIST", "ENDS_WITH", "play.example.net"));
        assertEquals(Tristate.ERROR, check("BLACKLIST", "ENDS_WITH", "play.example.net"));
    }
}
