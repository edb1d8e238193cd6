// A stand-in for the Bukkit API, which is not served here: a section of a configuration; paths
// name nested sections with dots ("a.b.c").
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    /** The keys of this section; with deep, the paths of the nested ones too. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    Object get(String path);

    /** Sets the value (a Map becomes a section); null removes the path. */
    void set(String path, Object value);

    /** Puts an empty section at path and returns it. */
    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    /** The strings (and numbers and booleans, as text) of the list at path; empty if none. */
    List<String> getStringList(String path);

    /** The section at path, or null if there is none. */
    ConfigurationSection getConfigurationSection(String path);
}
