// Paper API stand-in: a scheduled task; a negative period runs it once.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    public BukkitTask(Runnable task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    // Runs the task when it is due at this tick; false once it is done.
    public boolean tick(long tick) {
        if (!cancelled && tick >= nextTick) {
            task.run();
            cancelled |= period < 0;
            nextTick = tick + period;
        }
        return !cancelled;
    }
}
