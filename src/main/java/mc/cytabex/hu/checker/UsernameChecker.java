/*
 * Validates a player name against configured rules in CacheConf, picking the Java or Bedrock rule
 * set from NameValidation.checkBedrock(o). Checks run in order: blank name, then length, then
 * allowed characters. The first failure sends a configured message, with %username%, %minimum%,
 * %maximum% and %client% filled in, and returns false. A name passes whenever the check for its
 * client is disabled.
 */
package mc.cytabex.hu.checker;

import geyser.cytabex.hu.NameValidation;

import java.util.regex.PatternSyntaxException;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.utils.PlatformUtils;

public class UsernameChecker {

    /**
     * sendToUser selects where rejection messages go: true sends them to o, false sends them
     * to the console. Returns true when no enabled check rejects the name.
     */
    public static boolean isValidName(Object o, String username, boolean sendToUser) {
        // Blank or whitespace-only names are rejected before the client is known, even when both
        // client checks are off.
        if (username == null || username.trim().isEmpty()) {
            send(o, CacheConf.USERNAME_CANNOT_BE_NULL_OR_EMPTY, sendToUser);
            return false;
        }

        final boolean isBedrock = NameValidation.checkBedrock(o);
        // At most one of the two blocks runs, because isBedrock selects the rule set and the flags
        // only switch it on or off.
        if (!isBedrock && CacheConf.JAVA_USERNAME_CHECK) {
            final int usernameSize = username.length();
            final int minSize = CacheConf.JAVA_USERNAME_ALLOWED_MINIMUM;
            final int maxSize = CacheConf.JAVA_USERNAME_ALLOWED_MAXIMUM;
            // Both bounds are inclusive. With a minimum of 3 and a maximum of 16, a 2-character
            // name is rejected and a 16-character name passes.
            if (usernameSize < minSize || usernameSize > maxSize) {
                send(o, CacheConf.YOUR_USERNAME_SIZE_IS_INVALID
                        .replace("%username%", username)
                        .replace("%minimum%", String.valueOf(minSize))
                        .replace("%maximum%", String.valueOf(maxSize))
                        .replace("%client%", "Java"), sendToUser);
                return false;
            }
            try {
                // String.matches requires the whole name to fit the configured pattern, not just a
                // substring, and the pattern is compiled again on every call.
                if (!username.matches(CacheConf.JAVA_USERNAME_ALLOWED_CHARACTERS)) {
                    send(o, CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS
                            .replace("%username%", username).replace("%client%", "Java"), sendToUser);
                    return false;
                }
            } catch (PatternSyntaxException ex) {
                // A malformed pattern in the configuration rejects every Java name instead of
                // letting it through.
                send(o, CacheConf.THE_CHARACTER_FILTER_IS_SET_INCORRECTLY.replace("%client%", "Java"), sendToUser);
                return false;
            }
        }

        if (isBedrock && CacheConf.BEDROCK_USERNAME_CHECK) {
            final int usernameSize = username.length();
            final int minSize = CacheConf.BEDROCK_USERNAME_ALLOWED_MINIMUM;
            final int maxSize = CacheConf.BEDROCK_USERNAME_ALLOWED_MAXIMUM;
            // The same inclusive range as the Java check, written as the passing branch. Length is
            // still checked before characters.
            if (usernameSize >= minSize && usernameSize <= maxSize) {
                try {
                    if (!username.matches(CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS)) {
                        send(o, CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS
                                .replace("%username%", username).replace("%client%", "Bedrock"), sendToUser);
                        return false;
                    }
                } catch (PatternSyntaxException ex) {
                    send(o, CacheConf.THE_CHARACTER_FILTER_IS_SET_INCORRECTLY.replace("%client%", "Bedrock"), sendToUser);
                    return false;
                }
            } else {
                send(o, CacheConf.YOUR_USERNAME_SIZE_IS_INVALID
                        .replace("%username%", username)
                        .replace("%minimum%", String.valueOf(minSize))
                        .replace("%maximum%", String.valueOf(maxSize))
                        .replace("%client%", "Bedrock"), sendToUser);
                return false;
            }
        }
        return true;
    }

    private static void send(Object o, String s, boolean sendToUser) {
        if (sendToUser) {
            PlatformUtils.sendError(o, s);
        } else {
            ConsoleSender.sendInfo(s);
        }
    }
}
