// Stand-in for the app's error reporter under its invented package name: a one-argument callback that reports an error.
package reporting;

import android.util.Log;

import app.media.MusicPlayerBridge;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 5 reports a music decode error to Dart as "error" on the music player channel. The decode
 * loop calls it on its own thread, so the call to Dart is posted to the bridge's main handler.
 * Other kinds only log the error.
 */
public final class ErrorReporter implements Function1<Object, Unit> {
    public final Object target;
    public final int kind;

    public ErrorReporter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object error) {
        String message = error instanceof Throwable ? String.valueOf(((Throwable) error).getMessage()) : String.valueOf(error);
        if (kind == 5) {
            MusicPlayerBridge bridge = (MusicPlayerBridge) target;
            Log.w("MusicPlayer", "decode error: " + message);
            bridge.handler.post(() -> bridge.channel.invokeMethod("error", Collections.singletonMap("message", message)));
        } else {
            Log.w("ErrorReporter", "error: " + message, error instanceof Throwable ? (Throwable) error : null);
        }
        return Unit.INSTANCE;
    }
}
