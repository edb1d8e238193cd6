/*
 * Wraps the proxy TaskScheduler so that immediate, delayed and repeating asynchronous tasks are
 * checked first and then recorded, letting cancelAllTasks stop every recorded task at once. The
 * constructor needs a Main whose SCHEDULER is non-null; otherwise it triggers shutdown and throws.
 * A failed check logs an error, may shut down depending on CacheConf.SERVER_SHUTDOWN, and makes
 * the run method return false without scheduling anything.
 */
package cord.cytabex.hu.utils;

import cord.cytabex.hu.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class TaskUtils {
    private final Main main;
    private final TaskScheduler scheduler;
    private final List<ScheduledTask> tasks;

    public TaskUtils(Main main) {
        this.main = main;
        // The short-circuit means SCHEDULER is read only when main is non-null, and scheduler is
        // assigned inside the condition.
        if(main == null || (scheduler = main.SCHEDULER) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("TaskUtils class failed to load!");
        } else tasks = new ArrayList<>();
    }

    public boolean runTaskAsynchronously(Runnable code) {
        if(!validateRunnable(code)) return false;
        saveTask(scheduler.runAsync(main, code));
        return true;
    }

    public boolean runTaskLaterAsynchronously(Runnable code, int seconds) {
        if(!validateRunnable(code) || !validateSeconds(seconds)) return false;
        saveTask(scheduler.schedule(main, code, seconds, TimeUnit.SECONDS));
        return true;
    }

    public boolean runTaskTimerAsynchronously(Runnable code, int delay, int period) {
        if(!validateRunnable(code) || !validateSeconds(delay) || !validateSeconds(period)) return false;
        // Both the initial delay and the repeat period are in seconds.
        saveTask(scheduler.schedule(main, code, delay, period, TimeUnit.SECONDS));
        return true;
    }

    public static boolean validateRunnable(Runnable code) {
        if(code == null) {
            error("Runnable cannot be null!");
            return false;
        }
        
        return true;
    }

    public static boolean validateSeconds(int seconds) {
        // Zero passes, so a delay or period of 0 seconds is accepted.
        if(seconds < 0) {
            error("Seconds cannot have a minus value!");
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

    private void saveTask(ScheduledTask task) {
        // Duplicates are skipped. Tasks are only ever added here, so finished tasks stay listed
        // until cancelAllTasks clears them.
        if(!tasks.contains(task)) tasks.add(task);
    }

    public void cancelAllTasks() {
        // Cancels from a snapshot copy, then empties the list so that a later call starts from
        // nothing.
        for(final ScheduledTask task : new ArrayList<>(tasks)) task.cancel();
        tasks.clear();
    }
}
