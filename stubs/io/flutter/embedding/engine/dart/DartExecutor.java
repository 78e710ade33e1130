// Stand-in for the Flutter embedding's DartExecutor: no Dart VM runs; its messenger routes channel messages by name
// between the native handlers and the Dart side of the DartMessenger (dartMessenger.dart).
package io.flutter.embedding.engine.dart;

import app.notifications.NotificationParams;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.BinaryMessenger.TaskQueue;
import io.flutter.plugin.common.BinaryMessenger.TaskQueueOptions;

public class DartExecutor implements BinaryMessenger {
    public final DartMessenger dartMessenger = new DartMessenger();
    /** The binary messenger over the DartMessenger (the merged class's messenger role), under its obfuscated name. */
    public final BinaryMessenger z = new NotificationParams(dartMessenger, 22);

    public BinaryMessenger getBinaryMessenger() {
        return z;
    }

    @Override
    public void sendMessage(String channel, ByteBuffer message) {
        z.sendMessage(channel, message);
    }

    @Override
    public void sendMessageWithReply(String channel, ByteBuffer message, BinaryReply reply) {
        z.sendMessageWithReply(channel, message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        z.setMessageHandler(channel, handler);
    }

    @Override
    public void setChannelHandler(String channel, BinaryMessageHandler handler, TaskQueue queue) {
        z.setChannelHandler(channel, handler, queue);
    }

    @Override
    public TaskQueue acquireView(TaskQueueOptions options) {
        return z.acquireView(options);
    }
}
