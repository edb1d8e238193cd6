// A stand-in for the Bukkit API, which is not served here: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {

    PluginDescriptionFile getDescription();
}
