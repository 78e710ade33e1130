// Stand-in for the Flutter embedding's BinaryMessenger.BinaryMessageHandler.
package messages;

import java.nio.ByteBuffer;

public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
