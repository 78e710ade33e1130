// Stand-in for the Flutter embedding's BinaryMessenger.BinaryReply, under the name the messenger role uses.
package messages;

import io.flutter.plugin.common.BinaryMessenger;

public interface ReplyCallback extends BinaryMessenger.BinaryReply {
}
