// Stand-in for the Flutter embedding's DartMessenger: routes messages through the engine's messenger, running
// handlers on their task queue when one is given.
package dispatch;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import messages.MessageHandler;
import messages.QueueOptions;
import messages.ReplyCallback;
import tasks.TaskQueue;

public final class MessageDispatcher {
    private final BinaryMessenger engine;
    private final ExecutorService background = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "message-queue");
        thread.setDaemon(true);
        return thread;
    });

    public MessageDispatcher(BinaryMessenger engine) {
        this.engine = engine;
    }

    public void send(String channel, ByteBuffer message, ReplyCallback reply) {
        engine.send(channel, message, reply);
    }

    public void setHandler(String channel, MessageHandler handler, TaskQueue queue) {
        if (handler == null || queue == null) {
            engine.setMessageHandler(channel, handler);
            return;
        }
        engine.setMessageHandler(channel, (message, reply) -> queue.execute(() -> handler.onMessage(message, reply)));
    }

    /** A serial queue keeps the order of messages; a concurrent one runs them side by side. */
    public TaskQueue createQueue(QueueOptions options) {
        if (options.isSerial) {
            return TaskQueue.serial(background);
        }
        return background::execute;
    }
}
