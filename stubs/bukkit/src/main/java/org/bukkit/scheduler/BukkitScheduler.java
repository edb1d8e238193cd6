// A stand-in for the Bukkit API, which is not served here: the scheduler, with only the members
// the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the main server thread. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task on a thread of the asynchronous pool. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
