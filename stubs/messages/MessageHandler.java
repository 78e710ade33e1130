// Stand-in for the Flutter embedding's BinaryMessenger.BinaryMessageHandler, under the name the messenger role uses.
package messages;

import io.flutter.plugin.common.BinaryMessenger;

public interface MessageHandler extends BinaryMessenger.BinaryMessageHandler {
}
