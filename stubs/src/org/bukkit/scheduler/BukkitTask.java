// Stand-in for the server's Bukkit API (README.md).
package org.bukkit.scheduler;

/**
 * Offers only getTaskId, without Bukkit's cancel and isCancelled.
 */
public class BukkitTask {
    final int taskId;
    final Runnable runnable;
    final long period;
    long nextTick;

    BukkitTask(int taskId, Runnable runnable, long nextTick, long period) {
        this.taskId = taskId;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }
}
