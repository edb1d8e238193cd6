// A stand-in for the Bukkit API, which is not served here: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
