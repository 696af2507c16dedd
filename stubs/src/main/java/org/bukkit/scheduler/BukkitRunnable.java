// Stand-in of the Bukkit/Paper API: a Runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { check(); return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { check(); return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period); }

    private void check() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
    }
}
