/*
 * Turns socket or internet addresses into cached textual IPs, either directly or on an
 * asynchronous task that hands the text to a consumer. It also validates IP strings through an
 * ordered chain of checks ending in VALID, INVALID or BLOCKED, telling the user about a failure
 * only when display is set. A nested helper remembers the first address seen per name and per uuid
 * and reports later differences.
 */
package mc.cytabex.hu.checker;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.function.Consumer;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.map.ChronMap;
import mc.cytabex.hu.utils.PlatformUtils;

public class IPChecker {
  /**
   * Per instance and keyed by InetAddress, so each address is converted to text once and then
   * reused.
   */
  private final ChronMap<InetAddress, String> cacheAddress = new ChronMap<>();

  /**
   * Returns false without scheduling when the address is null or unresolved or the consumer is
   * null. Otherwise it returns what the platform scheduler reports, and the lookup runs inside
   * that task.
   */
  public boolean getHostAddress(InetSocketAddress address, Consumer<String> consumer, boolean checkSynchronously) {
    boolean isResolved = address != null && !address.isUnresolved();
    return isResolved && consumer != null && PlatformUtils.runTaskAsynchronously(() -> {
      final String host = getHostAddress(isResolved, address);
      PlatformUtils.callback(consumer, host, checkSynchronously);
    });
  }

  public String getHostAddress(InetSocketAddress address) {
    return address != null && !address.isUnresolved() ? getHostAddress(address.getAddress())  : CacheConf.UNKNOWN;
  }

  private String getHostAddress(boolean isResolved, InetSocketAddress address) {
    return isResolved ? getHostAddress(address.getAddress()) : CacheConf.UNKNOWN;
  }

  public boolean getHostAddress(InetAddress address, Consumer<String> consumer, boolean checkSynchronously) {
    boolean isResolved = address != null;
    return isResolved && consumer != null && PlatformUtils.runTaskAsynchronously(() -> {
      final String host = getHostAddress(isResolved, address);
      PlatformUtils.callback(consumer, host, checkSynchronously);
    });
  }

  public String getHostAddress(InetAddress address) {
    return address != null ? cacheAddress.storeIfAbsent(address, address::getHostAddress) :  CacheConf.UNKNOWN;
  }

  private String getHostAddress(boolean isResolved, InetAddress address) {
    return isResolved ? cacheAddress.storeIfAbsent(address, address::getHostAddress) : CacheConf.UNKNOWN;
  }

  /**
   * Checks run in a fixed order and stop at the first failure. Empty input, the UNKNOWN
   * placeholder and a non-canonical string give INVALID, while repeated IPv4 sections and the
   * configured prefix lists give BLOCKED.
   */
  public IPChecker.IPValidator isUnresolved(final Object user, String address, boolean active, boolean display) {
    if (address == null || address.trim().isEmpty()) {
      sendError(user, CacheConf.YOU_DIDN_T_ENTER_AN_IP_ADDRESS, display);
      return IPValidator.INVALID;
    }
    if (address.equals(CacheConf.UNKNOWN)) {
      sendError(user, CacheConf.A_NULL_IP_ADDRESS_WAS_DETECTED, display);
      return IPValidator.INVALID;
    }

    final IPFormatted formatted = checkAddressFormatted(address);
    if (!formatted.getFormatted()) {
      sendError(user, CacheConf.IP_ADDRESS_FORMAT_IS_INCORRECT, display);
      return IPValidator.INVALID;
    }

    // IPv4 addresses made of four identical sections are rejected
    if (formatted.getVersion() == IPVersion.IP_V4) {
      String section = address.split("\\.")[0];
      if (address.equals(section + "." + section + "." + section + "." + section)) {
        sendError(user, CacheConf.THE_IP_ADDRESS_IS_BANNED, display);
        return IPValidator.BLOCKED;
      }
    }

    if (checkBlockedAddress(user, address, active, display)) {
      return IPValidator.BLOCKED;
    }

    return IPValidator.VALID;
  }

  /**
   * The version comes from the parsed type, so a parseable but non-canonical string still reports
   * IP_V4 or IP_V6, with formatted false.
   */
  private IPFormatted checkAddressFormatted(String address) {
    try {
      final InetAddress inetAddress = InetAddress.getByName(address);
      // Only the canonical form passes; getByName accepts other spellings and may resolve names,
      // which then fail this comparison. As getHostAddress gives IPv6 only in full, its compressed
      // notation (hex digits and colons alone, so no name or bracketed form) passes too.
      final boolean formatted = address.equals(inetAddress.getHostAddress()) || inetAddress instanceof Inet6Address && address.matches("[0-9a-fA-F:]+");
      if (inetAddress instanceof Inet4Address) {
        return new IPFormatted(IPVersion.IP_V4, formatted);
      } else if (inetAddress instanceof Inet6Address) {
        return new IPFormatted(IPVersion.IP_V6, formatted);
      }
    } catch (UnknownHostException ignored) { }
    return new IPFormatted(IPVersion.INVALID, false);
  }

  /**
   * Never blocks when the blocked-address check is off. Otherwise active calls, or calls made with
   * LOCALHOST off, use the server-host rule that rejects local and test prefixes. Only a
   * non-active call with LOCALHOST on uses the inverse rule, which accepts local prefixes alone.
   */
  private boolean checkBlockedAddress(final Object user, String address, boolean active, boolean display) {
    if (CacheConf.ADDRESS_CHECK_BLOCKED) {
      return active || !CacheConf.LOCALHOST ? checkServerhost(user, address, display) :  checkLocalhost(user, address, display);
    }
    return false;
  }

  private boolean checkLocalhost(final Object user, String address, boolean display) {
    // This is a prefix match on the raw string, so what counts as local depends entirely on the
    // configured prefixes.
    if (!CacheConf.LOCAL_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
      sendError(user, CacheConf.NOT_LOCALHOST_IP_ADDRESS, display);
      return true;
    }
    return false;
  }

  private boolean checkServerhost(final Object user, String address, boolean display) {
    // Local prefixes are checked before test prefixes, so an address in both lists gets the
    // local-address message.
    if (CacheConf.LOCAL_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
      sendError(user, CacheConf.THE_LOCAL_IP_ADDRESS_IS_BANNED, display);
      return true;
    }
    if (CacheConf.TEST_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
      sendError(user, CacheConf.THE_TEST_IP_ADDRESS_IS_BANNED, display);
      return true;
    }
    return false;
  }

  public enum IPValidator {
    VALID,
    INVALID,
    BLOCKED
  }

  public enum IPVersion {
    IP_V4,
    IP_V6,
    INVALID
  }

  /**
   * An inner class, so each instance belongs to an IPChecker. It pairs the detected version with
   * whether the text was in canonical form.
   */
  public class IPFormatted {
    private final IPVersion version;
    private final boolean formatted;

    public IPFormatted(IPVersion version, boolean formatted) {
      this.version = version;
      this.formatted = formatted;
    }

    public IPVersion getVersion() {
      return version;
    }

    public boolean getFormatted() {
      return formatted;
    }
  }

  /**
   * Every error path goes through here, so display alone decides whether the user sees a message,
   * and the returned result is the same either way.
   */
  private void sendError(final Object user, String error, boolean send) {
    if (send) {
      PlatformUtils.sendError(user, error);
    }
  }

  /**
   * True when either the user name or the uuid was first seen with a different address.
   */
  public boolean checkCHANGE(String address, String user, String uuid) {
    return CheckAddress.checkAddress(address, user, uuid);
  }

  static class CheckAddress {
    /**
     * Static, so first-seen addresses are shared by all IPChecker instances.
     */
    private final static ChronMap<String, String> addressesByUsername = new ChronMap<>();
    private final static ChronMap<String, String> addressesByUuid = new ChronMap<>();

    private static boolean checkAddress(String address, String name, boolean byUsername) {
      if (!CacheConf.SWITCH_ADDRESS) {
        return false;
      }
      final ChronMap<String, String> addresses = getAddressesMap(byUsername);
      if (!addresses.containsKey(name)) {
        addresses.store(name, address);
        return false;
      }
      return !addresses.get(name).equals(address);
    }

    private static ChronMap<String, String> getAddressesMap(boolean byUsername) {
      return byUsername ? addressesByUsername : addressesByUuid;
    }

    static boolean checkAddress(String address, String user, String uuid) {
      // Short-circuits: when the name check already reports a change, the uuid's first address
      // is not recorded on that call.
      return checkAddress(address, user, true) || checkAddress(address, uuid, false);
    }
  }
}
