// Stand-in for the Flutter embedding's StandardMethodCodec: method calls and reply envelopes in the standard format.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
    private final StandardMessageCodec messageCodec = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodCall call) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        messageCodec.writeValue(out, call.method);
        messageCodec.writeValue(out, call.arguments);
        return StandardMessageCodec.wrap(out);
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object method = messageCodec.readValue(message);
        Object arguments = messageCodec.readValue(message);
        if (!(method instanceof String) || message.hasRemaining()) throw new IllegalArgumentException("Method call corrupted");
        return new MethodCall((String) method, arguments);
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        messageCodec.writeValue(out, result);
        return StandardMessageCodec.wrap(out);
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        messageCodec.writeValue(out, code);
        messageCodec.writeValue(out, message);
        messageCodec.writeValue(out, details);
        return StandardMessageCodec.wrap(out);
    }

    /** A success reply as [result], an error reply as [code, message, details]. */
    public List<Object> decodeEnvelope(ByteBuffer envelope) {
        // Flutter's decodeEnvelope returns the success value or throws a FlutterException, and
        // rejects trailing bytes or a non-string code; this one checks neither and returns a list.
        envelope.order(ByteOrder.LITTLE_ENDIAN);
        byte flag = envelope.get();
        if (flag == 0) return Collections.singletonList(messageCodec.readValue(envelope));
        if (flag == 1) {
            return Arrays.asList(messageCodec.readValue(envelope), messageCodec.readValue(envelope), messageCodec.readValue(envelope));
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
