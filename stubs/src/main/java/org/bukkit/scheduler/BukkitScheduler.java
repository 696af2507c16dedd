// Stand-in of the Bukkit/Paper API: runs tasks on server ticks (advanced only by the host) or on their own threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private int nextId = 1;
    private long currentTick;

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id; this.owner = owner; this.runnable = runnable; this.nextRun = nextRun; this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelTask(id); }
    }

    /** Exceptions thrown by tasks are logged to logger. */
    public BukkitScheduler(Logger logger) { this.logger = logger; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    /**
     * Every period below 1 becomes 1; Bukkit does that only for 0 and runs a negative period just
     * once.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }

    /** Runs the task on a new thread at once. */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t;
        synchronized (this) {
            validate(plugin);
            t = new Task(nextId++, plugin, task, currentTick, -1);
        }
        // Starts at once; Bukkit passes an async task to its thread pool on the next tick.
        Thread thread = new Thread(() -> {
            try {
                if (!t.cancelled) task.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Async task #" + t.id + " of " + plugin.getDescription().getFullName() + " failed", e);
            } finally {
                synchronized (this) { threads.remove(Thread.currentThread()); }
            }
        }, "Async task #" + t.id);
        thread.setDaemon(true);
        synchronized (this) { threads.add(thread); }
        thread.start();
        return t;
    }

    /** A task runs on the tick after now + delay at the earliest, so runTask and delay 0 or 1 all run on the next tick. */
    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        validate(plugin);
        Task t = new Task(nextId++, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    private static void validate(Plugin plugin) {
        if (plugin == null) throw new IllegalArgumentException("a task needs a plug-in");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException(plugin.getName() + " schedules a task while disabled");
    }

    public synchronized void cancelTask(int taskId) {
        for (Task t : tasks) if (t.id == taskId) t.cancelled = true;
        tasks.removeIf(t -> t.id == taskId);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
        tasks.removeIf(t -> t.owner == plugin);
    }

    /** One server tick: runs every task due now, in the order they fell due (ties: scheduling order). */
    public void tick() {
        List<Task> due;
        long now;
        synchronized (this) {
            now = ++currentTick;
            due = new ArrayList<>();
            for (Task t : tasks) if (t.nextRun <= now) due.add(t);
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.runnable.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + t.id + " of " + t.owner.getDescription().getFullName() + " failed", e);
            }
            synchronized (this) {
                if (t.period > 0 && !t.cancelled) t.nextRun = now + t.period;
                else tasks.remove(t);
            }
        }
    }

    /** Cancels every task and waits up to two seconds for running async tasks, interrupting them. */
    public void shutdown() {
        List<Thread> running;
        synchronized (this) {
            tasks.forEach(t -> t.cancelled = true);
            tasks.clear();
            running = new ArrayList<>(threads);
        }
        for (Thread th : running) {
            th.interrupt();
            try { th.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }
}
