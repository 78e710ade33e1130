// Stand-in for the Flutter embedding's DartMessenger: the native handlers by channel, and the Dart side, which is
// whatever is set in the field dart (no Dart VM runs here).
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.BinaryMessenger.TaskQueue;
import io.flutter.plugin.common.BinaryMessenger.TaskQueueOptions;

public final class DartMessenger {
    /** The Dart side of the messenger. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    /** Receives what native code sends; without it every such message is answered with null. */
    public volatile DartSide dart;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final ExecutorService background = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "message-queue");
        thread.setDaemon(true);
        return thread;
    });

    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        DartSide receiver = dart;
        BinaryReply callback = reply != null ? reply : ignored -> { };
        if (receiver == null) {
            callback.reply(null);
        } else {
            receiver.onMessage(channel, message, callback);
        }
    }

    public void setHandler(String channel, BinaryMessageHandler handler, TaskQueue queue) {
        if (handler == null) {
            handlers.remove(channel);
        } else if (queue == null) {
            handlers.put(channel, handler);
        } else {
            handlers.put(channel, (message, reply) -> queue.execute(() -> handler.onMessage(message, reply)));
        }
    }

    /** A serial queue keeps the order of messages; a concurrent one runs them side by side. */
    public TaskQueue createQueue(TaskQueueOptions options) {
        if (options.isSerial) {
            return TaskQueue.serial(background);
        }
        return background::execute;
    }

    /** Delivers a message from the Dart side to the channel's handler; with none, the reply is null. */
    public void dispatchMessage(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
