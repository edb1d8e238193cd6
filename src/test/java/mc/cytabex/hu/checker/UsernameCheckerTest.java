/*
 * Checks UsernameChecker.isValidName for Bedrock and Java players under the static CacheConf rules
 * that rules() sets once for the class. A player counts as Bedrock when its uuid is registered
 * with the GeyserApi. Players are dynamic proxies that answer only getUniqueId.
 */
package mc.cytabex.hu.checker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.UUID;

import mc.cytabex.hu.createconf.CacheConf;

import org.bukkit.entity.Player;
import org.geysermc.geyser.api.GeyserApi;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UsernameCheckerTest {

    /**
     * Registered as a Geyser connection in rules(); the random uuids made in the tests are not
     * registered, so those players take the Java rules, as the assertions on the java player show.
     */
    static final UUID BEDROCK = UUID.randomUUID();

    static Player player(UUID uuid) {
        // Every other method returns null, and a method with a primitive return type would throw
        // when the proxy hands back null for it.
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> method.getName().equals("getUniqueId") ? uuid : null);
    }

    @BeforeAll
    static void rules() {
        GeyserApi.api().addConnection(BEDROCK, "Steve");
        // All three refusal messages share one template with the %username% and %client%
        // placeholders.
        CacheConf.USERNAME_CANNOT_BE_NULL_OR_EMPTY = CacheConf.YOUR_USERNAME_SIZE_IS_INVALID = CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS = "refused %username% %client%";
        CacheConf.JAVA_USERNAME_CHECK = true;
        CacheConf.JAVA_USERNAME_ALLOWED_CHARACTERS = "[a-zA-Z0-9_]+";
        CacheConf.JAVA_USERNAME_ALLOWED_MINIMUM = 3;
        CacheConf.JAVA_USERNAME_ALLOWED_MAXIMUM = 16;
        CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS = "[a-zA-Z0-9_ ]+";
        CacheConf.BEDROCK_USERNAME_ALLOWED_MINIMUM = 3;
        CacheConf.BEDROCK_USERNAME_ALLOWED_MAXIMUM = 32;
    }

    @Test
    void bedrockNamesFollowTheBedrockRulesOnlyWhenTheyAreOn() {
        final Player bedrock = player(BEDROCK);
        final Player java = player(UUID.randomUUID());
        CacheConf.BEDROCK_USERNAME_CHECK = false;
        // With the Bedrock check off, "ab" passes although its 2 characters are under both
        // minimums of 3.
        assertTrue(UsernameChecker.isValidName(bedrock, "ab", false));
        CacheConf.BEDROCK_USERNAME_CHECK = true;
        // This name has 23 characters with spaces. That is inside the Bedrock maximum of 32 and
        // its character class, but over the Java maximum of 16 and uses spaces the Java pattern
        // lacks, so the next line refuses it for a Java player.
        assertTrue(UsernameChecker.isValidName(bedrock, "A Long Bedrock Gamertag", false));
        assertFalse(UsernameChecker.isValidName(java, "A Long Bedrock Gamertag", false));
        assertFalse(UsernameChecker.isValidName(bedrock, "ab", false));
        assertFalse(UsernameChecker.isValidName(bedrock, "bad!name", false));
        // A single space matches the Bedrock character class, yet it is refused; its length of 1
        // is also under the minimum of 3.
        assertFalse(UsernameChecker.isValidName(bedrock, " ", false));
    }

    @Test
    void aBrokenBedrockFilterRefusesTheName() {
        CacheConf.BEDROCK_USERNAME_CHECK = true;
        // An unclosed bracket makes this pattern impossible to compile, and the test expects a
        // refusal rather than an exception. The finally block restores the pattern for the other
        // test.
        CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS = "[a-z";
        try {
            assertFalse(UsernameChecker.isValidName(player(BEDROCK), "Steve", false));
        } finally {
            CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS = "[a-zA-Z0-9_ ]+";
        }
    }
}
