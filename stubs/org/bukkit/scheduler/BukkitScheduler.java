// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** A delay or period below one tick counts as one. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(timer);
        return timer;
    }

    /** One server tick: runs each task that is due and not cancelled. */
    public void tick() {
        currentTick++;
        List.copyOf(tasks).forEach(task -> task.runIfDue(currentTick));
    }
}
