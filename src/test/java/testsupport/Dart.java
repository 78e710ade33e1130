package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.garrinia.app.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** Plays Dart's part against the engine of a started MainActivity, as the start does. */
public final class Dart {
    /** What a reply carries: a one-element list [value], a list [code, message, details], or null (not implemented). */
    public static final Object NOT_IMPLEMENTED = new Object();
    private static final long TIMEOUT_MS = 10_000;

    public final FlutterEngine engine;
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    /** Every call the native side sent towards Dart, as {channel, MethodCall or decoded message}. */
    public final List<Object[]> received = Collections.synchronizedList(new ArrayList<>());
    /** Decodes the messages that are not method calls; a pigeon API's tests set its codec (e.g. a registrar's). */
    public volatile io.flutter.plugin.common.MessageCodec messageCodec = StandardMessageCodec.INSTANCE;

    public Dart(FlutterEngine engine) {
        this.engine = engine;
        engine.getDartExecutor().dartMessenger.dart = (channel, message, reply) -> {
            Object decoded;
            try {
                decoded = CODEC.decodeMethodCall(message.duplicate());
            } catch (RuntimeException notACall) {
                decoded = messageCodec.decodeMessage(message);
            }
            received.add(new Object[]{channel, decoded});
            reply.reply(null);
        };
    }

    /** Starts MainActivity as Android does; its engine holds every controller and plugin. */
    public static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a method call as Dart would and waits for the reply envelope (NOT_IMPLEMENTED for null). */
    public Object call(String channel, String method, Object arguments) {
        AtomicReference<Object> reply = new AtomicReference<>();
        engine.getDartExecutor().dartMessenger.dispatchMessage(channel, CODEC.encodeMethodCall(new MethodCall(method, arguments)),
            envelope -> reply.set(envelope == null ? NOT_IMPLEMENTED : CODEC.decodeEnvelope(envelope)));
        waitFor(() -> reply.get() != null);
        if (reply.get() == null) throw new AssertionError("no reply to " + channel + " " + method);
        return reply.get();
    }

    /** The value of a success reply; an AssertionError for any other reply. */
    public Object success(String channel, String method, Object arguments) {
        Object envelope = call(channel, method, arguments);
        if (!(envelope instanceof List) || ((List<?>) envelope).size() != 1) throw new AssertionError("not a success: " + envelope);
        return ((List<?>) envelope).get(0);
    }

    /** The error code of an error reply; an AssertionError for any other reply. */
    public String errorCode(String channel, String method, Object arguments) {
        Object envelope = call(channel, method, arguments);
        if (!(envelope instanceof List) || ((List<?>) envelope).size() != 3) throw new AssertionError("not an error: " + envelope);
        return (String) ((List<?>) envelope).get(0);
    }

    /** The methods the native side invoked on the channel, in order. */
    public List<MethodCall> callsOn(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        synchronized (received) {
            for (Object[] sent : received) {
                if (channel.equals(sent[0]) && sent[1] instanceof MethodCall) calls.add((MethodCall) sent[1]);
            }
        }
        return calls;
    }

    /** Runs the main looper, letting its clock move on, until the condition holds or 10 s of real time pass. */
    public static boolean waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
        }
        return false;
    }
}
