/*
 * Keeps, per address, the distinct user names seen from it and decides whether a new user exceeds
 * the configured limit. Lists are created on demand and stored only once a name is added.
 */
package mc.cytabex.hu.checker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.map.ChronMap;

public class AddressLimiterChecker {
  private final ChronMap<String, List<String>> addresses = new ChronMap<>();
  public Set<String> getAddresses() {
    return addresses.entriesSet();
  }

  private List<String> getNameList(String address) {
    // An absent address yields a fresh empty list that is not stored, so a caller that adds to it
    // must store it afterwards.
    return addresses.getOrDefault(address, new ArrayList<>());
  }

  public int getAddressCount(String address) {
    return getNameList(address)
      .size();
  }

  public boolean checkAddressCount(String address, String user) {
    if (!CacheConf.ADDRESS_LIMITER_CHECK)
      return false;
    // The comparison is strict. With MAX_COUNT 2, a third name is still recorded because the count
    // is 2, and a fourth new name is rejected because the count is 3, while names already listed
    // always pass.
    if (getAddressCount(address) > CacheConf.MAX_COUNT) {
      return !getNameList(address)
        .contains(user);
    }
    setAddressCount(address, user);
    return false;
  }

  public boolean checkContainsAddress(String address) {
    return !getNameList(address)
      .isEmpty();
  }

  public void clearAddressCount(String address) {
    if (checkContainsAddress(address)) {
      addresses.get(address)
        .clear();
    }
  }

  public void setAddressCount(String address, String user) {
    List<String> names = getNameList(address);
    if (!names.contains(user)) {
      names.add(user);
      addresses.store(address, names);
    }
  }

  public String getName(String address) {
    List<String> usernames = getNameList(address);
    return usernames.isEmpty() ? CacheConf.UNKNOWN : new StringBuilder().append("§3")
      .append(String.join("§f, §3", usernames))
      .append("§f.")
      .toString();
  }
}
