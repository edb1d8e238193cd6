// A stand-in for the Bukkit API, which is not served here: the server, with only the members the
// plug-in calls.
package org.bukkit;

import java.io.File;
import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getVersion();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player of exactly that name, or null. */
    Player getPlayerExact(String name);

    boolean getOnlineMode();

    /** The folder that holds the worlds and spigot.yml. */
    File getWorldContainer();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    /** Disables the plug-ins and stops the server. */
    void shutdown();
}
