// Stand-in for the Flutter embedding's DartExecutor: the engine's messenger. It routes messages by channel name
// between the native handlers and the Dart side, which is whatever handler is set in the field dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** The binary messenger, under its obfuscated name. */
    public final BinaryMessenger z = this;
    /** Receives every message that native code sends; without it such messages are answered with null. */
    public volatile BinaryMessageHandler dart;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, Object message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler receiver = dart;
        BinaryReply reply = callback != null ? callback : r -> { };
        if (receiver == null) {
            reply.reply(null);
        } else {
            receiver.onMessage(new Object[]{channel, message}, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a message from the Dart side to the channel's native handler; with none, the reply is null. */
    public void dispatchMessage(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
