package app.tasks;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * Runs jobs after a delay on one worker thread, started on first use. The effects processor gives
 * it frames to release once the renderer has surely finished with them.
 */
public final class Dispatcher {
    public final ThreadFactory threadFactory;
    /** Android thread priority of the worker, from -20 (most urgent) to 19. */
    public final int priority;
    private ScheduledExecutorService executor;

    public Dispatcher(ThreadFactory threadFactory, int priority) {
        this.threadFactory = threadFactory;
        this.priority = priority;
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> threadFactory.newThread(() -> {
                Process.setThreadPriority(priority);
                runnable.run();
            }));
        }
        return executor;
    }

    public void postDelayed(long delayMs, Function0<?> job) {
        executor().schedule(() -> {
            job.invoke();
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
