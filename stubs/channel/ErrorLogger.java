// Stand-in for a plugin's result wrapper (an invented package): answers the channel on the main thread.
package channel;

import android.os.Handler;
import android.os.Looper;

import app.callbacks.ReplayTask;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posts each answer to the main thread; success runs ReplayTask kind 4 rather than the delegate.
 */
public final class ErrorLogger implements MethodChannel.Result {
    public final MethodChannel.Result delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ErrorLogger(MethodChannel.Result delegate) {
        this.delegate = delegate;
    }

    @Override
    public void success(Object result) {
        handler.post(() -> new ReplayTask(4, this, result).invoke());
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        handler.post(() -> delegate.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        handler.post(delegate::notImplemented);
    }
}
