// Stand-in for the Flutter embedding's BinaryMessenger, under the name the app's messenger implements.
package messages;

import io.flutter.plugin.common.BinaryMessenger;

public interface Messenger extends BinaryMessenger {
}
