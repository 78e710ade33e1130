// Stand-in for the Flutter embedding's BinaryMessenger.TaskQueue: an executor that handlers of a channel run on.
package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public interface TaskQueue extends Executor {
    /** A queue that runs its tasks one after another, in order, on the given executor. */
    static TaskQueue serial(Executor executor) {
        return new TaskQueue() {
            private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
            private boolean running;

            @Override
            public synchronized void execute(Runnable task) {
                pending.add(task);
                if (!running) {
                    running = true;
                    executor.execute(this::drain);
                }
            }

            private void drain() {
                while (true) {
                    Runnable next;
                    synchronized (this) {
                        next = pending.poll();
                        if (next == null) {
                            running = false;
                            return;
                        }
                    }
                    next.run();
                }
            }
        };
    }
}
