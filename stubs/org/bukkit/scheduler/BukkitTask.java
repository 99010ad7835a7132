// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable task, long nextRun, long period) {
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    void runIfDue(long tick) {
        if (cancelled || tick < nextRun) return;
        nextRun = tick + period;
        task.run();
    }
}
