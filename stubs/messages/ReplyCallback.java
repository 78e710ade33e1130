// Stand-in for the Flutter embedding's BinaryMessenger.BinaryReply.
package messages;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    void reply(ByteBuffer reply);
}
