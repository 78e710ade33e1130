// Stand-in for an invented release queue: GL clean-up jobs queued from any thread and run on the GL thread.
package queue;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;

public final class EffectQueue {
    /** Jobs waiting to run; callers add to it while holding its own lock. */
    public final ArrayList<Function0<?>> pending;

    public EffectQueue(int capacity) {
        pending = new ArrayList<>(capacity);
    }

    /** Runs every queued job once, on the calling (GL) thread; jobs are taken under the lock and run outside it. */
    public void drain() {
        ArrayList<Function0<?>> jobs;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            jobs = new ArrayList<>(pending);
            pending.clear();
        }
        for (Function0<?> job : jobs) {
            job.invoke();
        }
    }
}
