// A stand-in for the Bukkit API, which is not served here: a configuration section held in memory
// (nested sections are MemorySections).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        final Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection) {
                for (String child : ((MemorySection) value).getKeys(true)) keys.add(key + "." + child);
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    /**
     * An empty path looks up the key "" and gives the default in this stub, whereas Bukkit returns
     * the section itself for an empty path.
     */
    private Object get(String path, Object def) {
        final int dot = path.indexOf('.');
        if (dot < 0) {
            final Object value = map.get(path);
            return value != null ? value : def;
        }
        final Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection ? ((MemorySection) child).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        // A Map value is turned into a nested section in this stub; Bukkit's set stores a Map as a
        // plain value, and only createSection(path, map) converts one.
        final int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, toSection(value));
            return;
        }
        final String key = path.substring(0, dot);
        Object child = map.get(key);
        if (!(child instanceof MemorySection)) {
            if (value == null) return;
            map.put(key, child = new MemorySection());
        }
        ((MemorySection) child).set(path.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        final MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        final Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path, int def) {
        final Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        final Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        final List<String> list = new ArrayList<>();
        if (get(path) instanceof List) {
            for (Object value : (List<?>) get(path)) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) list.add(String.valueOf(value));
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        final Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    /** A Map (as YAML loads nested keys) becomes a section; anything else is kept as it is. */
    protected static Object toSection(Object value) {
        if (!(value instanceof Map)) return value;
        final MemorySection section = new MemorySection();
        ((Map<?, ?>) value).forEach((key, child) -> {
            if (child != null) section.map.put(String.valueOf(key), toSection(child));
        });
        return section;
    }

    /** The section as nested maps, for YAML to write. */
    protected Map<String, Object> toMap() {
        final Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof MemorySection ? ((MemorySection) value).toMap() : value));
        return values;
    }
}
