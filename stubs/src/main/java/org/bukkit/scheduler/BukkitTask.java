// Stand-in of the Bukkit/Paper API: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}
