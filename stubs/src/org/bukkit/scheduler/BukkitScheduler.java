// Stand-in for the server's Bukkit API (README.md). Counts ticks; tick(n) is the
// server's own part that runs it forward. A task with delay 0 runs on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(++lastTaskId, task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.taskId == taskId);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!tasks.contains(task) || task.nextTick > currentTick) continue;
                task.runnable.run();
                if (task.period > 0) task.nextTick = currentTick + task.period;
                else tasks.remove(task);
            }
        }
    }
}
