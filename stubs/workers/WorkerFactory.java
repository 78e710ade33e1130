// Stand-in for an invented thread factory: daemon worker threads named after their kind.
package workers;

import java.util.concurrent.ThreadFactory;

public final class WorkerFactory implements ThreadFactory {
    public final int kind;

    public WorkerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "sl-worker-" + kind);
        // A worker must never keep the process alive.
        thread.setDaemon(true);
        return thread;
    }
}
