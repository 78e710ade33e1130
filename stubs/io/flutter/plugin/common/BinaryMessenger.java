// Stand-in for the Flutter embedding's BinaryMessenger, under the member names the app's messenger implements.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import messages.MessageHandler;
import messages.QueueOptions;
import messages.ReplyCallback;
import tasks.TaskQueue;

public interface BinaryMessenger {
    /** send */
    void sendMessage(String channel, ByteBuffer message);

    /** send with a reply */
    void sendMessageWithReply(String channel, ByteBuffer message, ReplyCallback reply);

    void setMessageHandler(String channel, MessageHandler handler);

    /** setMessageHandler with a task queue */
    void setChannelHandler(String channel, MessageHandler handler, TaskQueue queue);

    /** makeBackgroundTaskQueue */
    TaskQueue acquireView(QueueOptions options);
}
