// Stand-in for the Flutter embedding's BinaryMessenger, in the method names its callers use here.
package messages;

import java.nio.ByteBuffer;

import tasks.TaskQueue;

public interface Messenger {
    void sendMessage(String channel, ByteBuffer message);

    void sendMessageWithReply(String channel, ByteBuffer message, ReplyCallback reply);

    void setMessageHandler(String channel, MessageHandler handler);

    void setChannelHandler(String channel, MessageHandler handler, TaskQueue queue);

    /** makeBackgroundTaskQueue. */
    TaskQueue acquireView(QueueOptions options);
}
