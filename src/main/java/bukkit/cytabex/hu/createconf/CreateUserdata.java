package bukkit.cytabex.hu.createconf;

import bukkit.cytabex.hu.Main;
import bukkit.cytabex.hu.utils.ShutdownUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.database.SQLDatabase;
import mc.cytabex.hu.state.Reason;
import mc.cytabex.hu.state.Tristate;
import mc.cytabex.hu.utils.PlatformUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The file store: userdata.yml holds the blacklist ({@code <name>: {uuid, addresses, reason}}),
 * protection.yml the IP guard ({@code <name>: {uuid, address}}); uuiddata.yml is only created.
 * The public store methods (checkIPGuard and getReason too) go to the database instead while it
 * is enabled. Names match without regard to case, as they do in the database. Async tasks write
 * too, so every use of a loaded file is synchronized on it.
 */
public class CreateUserdata {

    private static final String USERDATA = "/userdata.yml";
    private static final String UUIDDATA = "/uuiddata.yml";
    private static final String PROTECTION = "/protection.yml";

    private final CreateConf createConf;
    private final SQLDatabase sqlDatabase;
    private volatile FileConfiguration userdata;
    private volatile FileConfiguration protection;

    public CreateUserdata(Main main) {
        // The database is built before this class in Main.enableClasses.
        if (main != null
                && (createConf = main.getCreateConf()) != null
                && (sqlDatabase = main.getSQLDatabase()) != null) return;

        // The plug-in is shut down before the exception, so a failed construction does not leave
        // it running without a store.
        ShutdownUtils.shutdown();
        throw new NullPointerException("CreateUserdata class failed to load!");
    }

    public boolean createUserdata() {
        return createConf.createConf(null, USERDATA, false);
    }

    public boolean createUuiddata() {
        return createConf.createConf(null, UUIDDATA, false);
    }

    public boolean createProtection() {
        return createConf.createConf(null, PROTECTION, false);
    }

    /**
     * uuiddata.yml is not loaded: it exists only on an online-mode server, and getConf shuts the
     * plug-in down for a missing file.
     */
    public void initializeUserdata() {
        // The fields are replaced, not edited. Anything that already holds the old instance keeps
        // using it.
        userdata = createConf.getConf(USERDATA);
        protection = createConf.getConf(PROTECTION);
    }

    public FileConfiguration getUserdata() {
        return userdata;
    }

    /**
     * Stores the blacklist entry only when Blacklist-mode.Automatic is on and the caller asks to
     * save (the join check passes false in LOCALHOST mode).
     */
    public void automaticUserdataCreate(FileConfiguration userdata, String name, String uuid, String address, String reason, boolean save) {
        // A null AUTOMATIC counts as off.
        if (!save || !Boolean.TRUE.equals(CacheConf.AUTOMATIC)) return;
        // disableDatabase() false means the database is in use.
        if (!sqlDatabase.disableDatabase()) sqlDatabase.setBlacklist(name, uuid, address, reason);
        else setBlacklist(userdata, name, uuid, address, reason);
    }

    /**
     * Off the calling thread: UNSUCCESS when the name or uuid is protected with another address,
     * ERROR when the file cannot be read.
     */
    public boolean checkIPGuard(String name, String uuid, String address, Consumer<Tristate> consumer, boolean checkSynchronously) {
        if (!sqlDatabase.disableDatabase()) return sqlDatabase.checkIPGuard(name, uuid, address, consumer, checkSynchronously);
        // The field is read once so the task locks and reads the same instance. A later
        // initializeUserdata does not change what a running task sees.
        final FileConfiguration conf = protection;
        // Without a consumer nothing is scheduled and false is returned. Otherwise this returns
        // whether the task was scheduled.
        return consumer != null && PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, getIPGuard(conf, name, uuid, address), checkSynchronously));
    }

    private static Tristate getIPGuard(ConfigurationSection conf, String name, String uuid, String address) {
        try {
            synchronized (conf) {
                for (Map.Entry<String, ConfigurationSection> entry : getEntries(conf, "", new LinkedHashMap<>()).entrySet()) {
                    // Objects.equals treats a missing stored address as different from any given
                    // address. A null address only passes against an entry that has none.
                    if (matches(entry, name, uuid) && !Objects.equals(address, entry.getValue().getString("address", null))) return Tristate.UNSUCCESS;
                }
            }
            return Tristate.SUCCESS;
        } catch (Exception ex) {
            PlatformUtils.sendError("&cError! &cFailed to read the IP guard: &5" + PROTECTION, ex);
            return Tristate.ERROR;
        }
    }

    /**
     * Off the calling thread: UNSUCCESS with the stored reason when an entry matches by name, uuid
     * or address.
     */
    public boolean getReason(String name, String uuid, String address, Consumer<Reason> consumer, boolean checkSynchronously) {
        if (!sqlDatabase.disableDatabase()) return sqlDatabase.getReason(name, uuid, address, consumer, checkSynchronously);
        // The field is read once, for the same reason as in checkIPGuard.
        final FileConfiguration conf = userdata;
        return consumer != null && PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, findReason(conf, name, uuid, address), checkSynchronously));
    }

    private static Reason findReason(ConfigurationSection conf, String name, String uuid, String address) {
        try {
            synchronized (conf) {
                for (Map.Entry<String, ConfigurationSection> entry : getEntries(conf, "", new LinkedHashMap<>()).entrySet()) {
                    // Entries are tried in file order and the first match wins. The address must
                    // equal a listed one exactly, while the name and uuid ignore case.
                    if (matches(entry, name, uuid) || entry.getValue().getStringList("addresses").contains(address)) {
                        // A kick needs a text, so an entry without a reason kicks with the default one.
                        final String reason = entry.getValue().getString("reason", null);
                        // A blank or whitespace-only reason gets the default text too.
                        return new Reason(Tristate.UNSUCCESS, reason != null && !reason.trim().isEmpty() ? reason : CacheConf.NO_REASON);
                    }
                }
            }
            return new Reason(Tristate.SUCCESS, null);
        } catch (Exception ex) {
            PlatformUtils.sendError("&cError! &cFailed to read the blacklist: &5" + USERDATA, ex);
            return new Reason(Tristate.ERROR, CacheConf.A_DATABASE_ERROR_OCCURRED);
        }
    }

    // Blocking store API for the commands and the MOTD.

    public boolean setBlacklist(String name, String uuid, String address, String reason) {
        return !sqlDatabase.disableDatabase() ? sqlDatabase.setBlacklist(name, uuid, address, reason) : setBlacklist(userdata, name, uuid, address, reason);
    }

    /**
     * Adds the address to the entry's list (kept once) and replaces its uuid and reason.
     */
    private boolean setBlacklist(FileConfiguration conf, String name, String uuid, String address, String reason) {
        synchronized (conf) {
            // An existing entry keeps the case of its stored key. A new name is created as given,
            // and a dotted name becomes nested sections.
            ConfigurationSection entry = getEntry(conf, name);
            if (entry == null) entry = conf.createSection(name);
            final List<String> addresses = new ArrayList<>(entry.getStringList("addresses"));
            // A null address leaves the list as it was, but the uuid and reason are still
            // replaced.
            if (address != null && !addresses.contains(address)) addresses.add(address);
            entry.set("uuid", uuid);
            // The list is set back as a whole, so the stored value always matches the copy built
            // above.
            entry.set("addresses", addresses);
            entry.set("reason", reason);
            return createConf.saveConf(USERDATA, conf);
        }
    }

    public boolean removeBlacklist(String name) {
        return !sqlDatabase.disableDatabase() ? sqlDatabase.removeBlacklist(name) : remove(userdata, USERDATA, name);
    }

    /**
     * Keys "uuid", "address" (the addresses joined with ", ") and "reason"; null when not listed.
     */
    public Map<String, String> getBlacklist(String name) {
        if (!sqlDatabase.disableDatabase()) return sqlDatabase.getBlacklist(name);
        final FileConfiguration conf = userdata;
        synchronized (conf) {
            final ConfigurationSection entry = getEntry(conf, name);
            if (entry == null) return null;
            final Map<String, String> map = new HashMap<>();
            map.put("uuid", entry.getString("uuid", null));
            // An entry with no addresses gives an empty string here, not null.
            map.put("address", String.join(", ", entry.getStringList("addresses")));
            map.put("reason", entry.getString("reason", null));
            return map;
        }
    }

    public List<String> getBlacklistNames() {
        return !sqlDatabase.disableDatabase() ? sqlDatabase.getBlacklistNames() : getNames(userdata);
    }

    /**
     * The reason of the first entry holding the address; null when none does.
     */
    public String getBlacklistReason(String address) {
        if (!sqlDatabase.disableDatabase()) return sqlDatabase.getBlacklistReason(address);
        final FileConfiguration conf = userdata;
        synchronized (conf) {
            for (ConfigurationSection entry : getEntries(conf, "", new LinkedHashMap<>()).values()) {
                if (entry.getStringList("addresses").contains(address)) return entry.getString("reason", null);
            }
        }
        return null;
    }

    public boolean setProtection(String name, String uuid, String address) {
        if (!sqlDatabase.disableDatabase()) return sqlDatabase.setProtection(name, uuid, address);
        final FileConfiguration conf = protection;
        synchronized (conf) {
            ConfigurationSection entry = getEntry(conf, name);
            if (entry == null) entry = conf.createSection(name);
            entry.set("uuid", uuid);
            entry.set("address", address);
            return createConf.saveConf(PROTECTION, conf);
        }
    }

    public boolean removeProtection(String name) {
        return !sqlDatabase.disableDatabase() ? sqlDatabase.removeProtection(name) : remove(protection, PROTECTION, name);
    }

    /**
     * Keys "uuid" and "address"; null when not protected.
     */
    public Map<String, String> getProtection(String name) {
        if (!sqlDatabase.disableDatabase()) return sqlDatabase.getProtection(name);
        final FileConfiguration conf = protection;
        synchronized (conf) {
            final ConfigurationSection entry = getEntry(conf, name);
            if (entry == null) return null;
            final Map<String, String> map = new HashMap<>();
            map.put("uuid", entry.getString("uuid", null));
            map.put("address", entry.getString("address", null));
            return map;
        }
    }

    public List<String> getProtectionNames() {
        return !sqlDatabase.disableDatabase() ? sqlDatabase.getProtectionNames() : getNames(protection);
    }

    private boolean remove(FileConfiguration conf, String filePath, String name) {
        synchronized (conf) {
            final String key = getKey(conf, name);
            if (key == null) return false;
            conf.set(key, null);
            // A dotted name leaves its parent sections behind; the empty ones go too.
            for (String path = key; path.lastIndexOf('.') >= 0; ) {
                path = path.substring(0, path.lastIndexOf('.'));
                // The parents of a key just found by getEntries always exist as sections.
                if (!conf.getConfigurationSection(path).getKeys(false).isEmpty()) break;
                conf.set(path, null);
            }
            return createConf.saveConf(filePath, conf);
        }
    }

    private static List<String> getNames(ConfigurationSection conf) {
        synchronized (conf) {
            return new ArrayList<>(getEntries(conf, "", new LinkedHashMap<>()).keySet());
        }
    }

    private static boolean matches(Map.Entry<String, ConfigurationSection> entry, String name, String uuid) {
        // A null name or uuid never matches, so an entry is never matched through a missing value.
        return (name != null && name.equalsIgnoreCase(entry.getKey()))
                || (uuid != null && uuid.equalsIgnoreCase(entry.getValue().getString("uuid", null)));
    }

    private static String getKey(ConfigurationSection conf, String name) {
        // When two keys differ only in case, the first in file order is the one read, updated or
        // removed.
        for (String key : getEntries(conf, "", new LinkedHashMap<>()).keySet()) {
            if (key.equalsIgnoreCase(name)) return key;
        }
        return null;
    }

    private static ConfigurationSection getEntry(ConfigurationSection conf, String name) {
        final String key = getKey(conf, name);
        return key != null ? conf.getConfigurationSection(key) : null;
    }

    /**
     * Every entry by name. Bukkit's configuration reads '.' as a path separator, so a name holding
     * one (the Bedrock prefix ".") is stored nested, e.g. ".Steve" as {'': {Steve: {..}}}: a
     * section that holds only sections is walked and the names are joined back with '.'.
     */
    private static Map<String, ConfigurationSection> getEntries(ConfigurationSection conf, String prefix, Map<String, ConfigurationSection> entries) {
        for (String key : conf.getKeys(false)) {
            final ConfigurationSection section = conf.getConfigurationSection(key);
            // Bukkit's own configuration gives the section itself for the empty key.
            if (section == null || section == conf) continue;
            boolean entry = false;
            // A section counts as an entry when at least one of its values is not a section. A
            // section holding only sections is walked as part of a dotted name. An empty section
            // is neither listed nor matched.
            for (String value : section.getKeys(false)) entry |= !(section.get(value) instanceof ConfigurationSection);
            if (entry) entries.put(prefix + key, section);
            else getEntries(section, prefix + key + ".", entries);
        }
        return entries;
    }
}
