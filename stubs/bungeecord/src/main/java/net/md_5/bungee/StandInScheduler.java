// A stand-in for the BungeeCord proxy's scheduler, which is not served here: tasks on a pool of
// daemon threads.
package net.md_5.bungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

final class StandInScheduler implements TaskScheduler {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(16, runnable -> {
        final Thread thread = new Thread(runnable, "Stand-in scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private final class Task implements ScheduledTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable task;
        private volatile Future<?> future;

        Task(Plugin owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        @Override public int getId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public Runnable getTask() { return task; }

        @Override
        public void cancel() {
            tasks.remove(id);
            if (future != null) future.cancel(false);
        }
    }

    private ScheduledTask start(Plugin owner, Runnable runnable, long delay, long period, TimeUnit unit) {
        final Task task = new Task(owner, runnable);
        tasks.put(task.id, task);
        final Runnable run = () -> {
            if (!tasks.containsKey(task.id)) return;
            try {
                runnable.run();
            } catch (Throwable t) {
                ProxyServer.getInstance().getLogger().log(Level.SEVERE, "Task " + task.id + " encountered an exception", t);
            } finally {
                if (period <= 0) tasks.remove(task.id);
            }
        };
        task.future = period > 0 ? executor.scheduleWithFixedDelay(run, delay, period, unit) : executor.schedule(run, delay, unit);
        return task;
    }

    void shutdown() {
        executor.shutdownNow();
    }

    @Override
    public void cancel(int id) {
        final Task task = tasks.get(id);
        if (task != null) task.cancel();
    }

    @Override
    public void cancel(ScheduledTask task) {
        task.cancel();
    }

    @Override
    public int cancel(Plugin plugin) {
        final var owned = tasks.values().stream().filter(task -> task.owner == plugin).toList();
        owned.forEach(Task::cancel);
        return owned.size();
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return start(owner, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return start(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        return start(owner, task, delay, period, unit);
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
