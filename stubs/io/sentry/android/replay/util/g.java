// Stand-in for Sentry's named replay task under its obfuscated name (io.sentry.android.replay.util.g): runs the task and logs, not throws, its failure.
package io.sentry.android.replay.util;

import android.util.Log;

public final class g implements Runnable {
    private final Runnable task;
    private final String taskName;

    public g(Runnable task, String taskName) {
        this.task = task;
        this.taskName = taskName;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            Log.e("Sentry", "Failed to execute task " + taskName, e);
        }
    }
}
