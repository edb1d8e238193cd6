/*
 * Starts asynchronous work on the Bukkit scheduler and records each returned task, so that
 * cancelAllTasks can stop all of them at once. A null runnable is rejected with a console error
 * and, when SERVER_SHUTDOWN is set, a server shutdown.
 */
package bukkit.cytabex.hu.utils;

import bukkit.cytabex.hu.Main;

import java.util.ArrayList;
import java.util.List;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class TaskUtils {
    private final Main main;
    private final BukkitScheduler scheduler;
    private final List<BukkitTask> tasks;

    public TaskUtils(Main main) {
        this.main = main;
        // A missing plugin or scheduler stops the server and throws, so tasks is only created when
        // scheduler is set.
        if(main == null || (scheduler = main.SCHEDULER) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("TaskUtils class failed to load!");
        } else tasks = new ArrayList<>();
    }

    public boolean runTaskAsynchronously(Runnable code) {
        // Returns false without scheduling when the runnable is null.
        if(!validateRunnable(code)) return false;
        saveTask(scheduler.runTaskAsynchronously(main, code));
        return true;
    }

    public static boolean validateRunnable(Runnable code) {
        if(code == null) {
            error("Runnable cannot be null!");
            return false;
        }

        return true;
    }

    public static void error(String error) {
        ConsoleSender.sendError("&cError! &c" + error);
        serverShutdown();
    }

    private static void serverShutdown() {
        if(CacheConf.SERVER_SHUTDOWN) ShutdownUtils.shutdown();
    }

    private synchronized void saveTask(BukkitTask task) {
        // The list is shared between callers and guarded by this object's lock. A task already
        // recorded is not added twice.
        if(!tasks.contains(task)) tasks.add(task);
    }

    public synchronized void cancelAllTasks() {
        // Cancels every recorded task, then empties the list.
        for(final BukkitTask task : new ArrayList<>(tasks)) task.cancel();
        tasks.clear();
    }
}
