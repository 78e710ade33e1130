// Stand-in for a library's default bindings: the background executor source and the clock.
package components;

import android.os.SystemClock;

import java.util.concurrent.Executors;

import provision.ValueProvider;

public final class ComponentDefaults {
    /** Provides a fresh single-thread executor; callers cache it, so the graph shares one. */
    public static final ValueProvider sourceProvider = () -> Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "component-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static final Timer timer = SystemClock::uptimeMillis;
}
