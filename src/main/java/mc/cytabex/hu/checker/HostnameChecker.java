/*
 * Decides whether a connection hostname is accepted under the configured list mode and match rule.
 * It logs a console warning whenever it rejects the hostname or meets a mode or rule it does not
 * know.
 */
package mc.cytabex.hu.checker;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.state.Tristate;

public class HostnameChecker {

  public static Tristate isAllowed(String hostname) {
    final String mode = CacheConf.HOSTNAME_MODE;
    final String check = CacheConf.HOSTNAME_CHECK;
    // An empty entry list lets every hostname through in BLACKLIST mode and rejects every one in
    // WHITELIST mode.
    switch (mode) {
      case "NONE":
        return Tristate.SUCCESS;
      case "WHITELIST":
        for (String entry : CacheConf.HOSTNAME) {
          Boolean matches = matches(hostname, entry, check);
          // An unknown match rule is only noticed inside the loop, so it yields ERROR only when
          // the list has entries.
          if (matches == null) {
            return Tristate.ERROR;
          }
          if (matches) {
            return Tristate.SUCCESS;
          }
        }
        ConsoleSender.sendWarn("CytaBex", "&cYou cannot connect with this hostname: &5" + hostname);
        return Tristate.UNSUCCESS;
      case "BLACKLIST":
        for (String entry : CacheConf.HOSTNAME) {
          Boolean matches = matches(hostname, entry, check);
          if (matches == null) {
            return Tristate.ERROR;
          }
          if (matches) {
            ConsoleSender.sendWarn("CytaBex", "&cYou cannot connect with this hostname: &5" + hostname);
            return Tristate.UNSUCCESS;
          }
        }
        return Tristate.SUCCESS;
    }
    ConsoleSender.sendWarn("CytaBex", "&cThe set check mode is invalid: &5" + mode + "&c; Use one of these instead: &5NONE, WHITELIST, BLACKLIST");
    return Tristate.ERROR;
  }

  /**
   * Returns null rather than false for an unknown rule, so callers can tell a misconfiguration
   * from a miss. With CONTAINS, the entry "play" matches "play.host.net".
   */
  private static Boolean matches(String hostname, String entry, String check) {
    switch (check) {
      case "EQUALS":
        return hostname.equals(entry);
      case "CONTAINS":
        return hostname.contains(entry);
      case "STARTS_WITH":
        return hostname.startsWith(entry);
    }
    ConsoleSender.sendWarn("CytaBex", "&cThe set check mode is invalid: &5" + check + "&c; Use one of these instead: &5EQUALS, CONTAINS, STARTS_WITH");
    return null;
  }
}
