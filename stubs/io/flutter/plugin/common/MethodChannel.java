// Stand-in for the Flutter embedding's MethodChannel: method calls over a BinaryMessenger with the standard method codec.
package io.flutter.plugin.common;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;
    /**
     * The codec is fixed here; Flutter's MethodChannel also takes a codec, and a task queue, in
     * its constructor.
     */
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            Result result = new Result() {
                private final AtomicBoolean done = new AtomicBoolean();

                private void send(java.nio.ByteBuffer envelope) {
                    if (done.getAndSet(true)) throw new IllegalStateException("Reply already submitted");
                    reply.reply(envelope);
                }

                @Override
                public void success(Object value) {
                    send(codec.encodeSuccessEnvelope(value));
                }

                @Override
                public void error(String code, String message, Object details) {
                    send(codec.encodeErrorEnvelope(code, message, details));
                }

                @Override
                public void notImplemented() {
                    send(null);
                }
            };
            // On an exception, Flutter's embedding also logs it and adds its stack trace to the
            // error envelope; this stub does neither.
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                // As the Flutter embedding does, an exception in the handler becomes an error reply.
                result.error("error", e.getMessage(), null);
            }
        });
    }

    /** setMethodCallHandler under its obfuscated name. */
    public void b(MethodCallHandler handler) {
        setMethodCallHandler(handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendMessageWithReply(name, codec.encodeMethodCall(new MethodCall(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            List<Object> envelope = codec.decodeEnvelope(reply);
            if (envelope.size() == 1) {
                callback.success(envelope.get(0));
            } else {
                callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
            }
        });
    }
}
