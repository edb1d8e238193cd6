// A stand-in for the Bukkit API, which is not served here: the base class of a plug-in's main
// class. The stand-in server's loader (StandInPluginLoader) fills it in after construction.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;

    /**
     * Null during the plug-in constructor; Bukkit sets them before it runs.
     */
    final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    /** plugins/&lt;name&gt; */
    public final File getDataFolder() {
        return dataFolder;
    }

    /** The plug-in's jar. */
    protected File getFile() {
        return file;
    }
}
