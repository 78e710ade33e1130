// Stand-in for the Flutter embedding's BinaryMessenger, under the member names the app's messenger implements.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public interface BinaryMessenger {
    /** send */
    void sendMessage(String channel, ByteBuffer message);

    /** send with a reply */
    void sendMessageWithReply(String channel, ByteBuffer message, BinaryReply reply);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** setMessageHandler with a task queue */
    void setChannelHandler(String channel, BinaryMessageHandler handler, TaskQueue queue);

    /** makeBackgroundTaskQueue */
    TaskQueue acquireView(TaskQueueOptions options);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    final class TaskQueueOptions {
        public final boolean isSerial;

        public TaskQueueOptions() {
            this(true);
        }

        public TaskQueueOptions(boolean isSerial) {
            this.isSerial = isSerial;
        }
    }

    /** An executor that handlers of a channel run on. */
    interface TaskQueue extends Executor {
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
}
