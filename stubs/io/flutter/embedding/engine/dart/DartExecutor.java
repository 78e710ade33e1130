// Stand-in for the Flutter embedding's DartExecutor: no Dart VM runs; its messenger routes channel messages by name
// between the native handlers and the Dart side of the DartMessenger (dartMessenger.dart).
package io.flutter.embedding.engine.dart;

import app.notifications.NotificationParams;
import dispatch.MessageDispatcher;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import messages.MessageHandler;
import messages.QueueOptions;
import messages.ReplyCallback;
import tasks.TaskQueue;

public class DartExecutor implements BinaryMessenger {
    public final MessageDispatcher dartMessenger = new MessageDispatcher();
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
    public void sendMessageWithReply(String channel, ByteBuffer message, ReplyCallback reply) {
        z.sendMessageWithReply(channel, message, reply);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        z.setMessageHandler(channel, handler);
    }

    @Override
    public void setChannelHandler(String channel, MessageHandler handler, TaskQueue queue) {
        z.setChannelHandler(channel, handler, queue);
    }

    @Override
    public TaskQueue acquireView(QueueOptions options) {
        return z.acquireView(options);
    }
}
