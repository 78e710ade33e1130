// Stand-in for a plugin that owns a method channel (an invented package), and reports call failures on it.
package channel;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public final class ChannelErrorReporter {
    public final MethodChannel channel;

    public ChannelErrorReporter(MethodChannel channel) {
        this.channel = channel;
    }

    /** Answers the call with the exception's class, message and stack trace. */
    public static void reportError(ErrorLogger result, Exception e) {
        result.error(e.getClass().getSimpleName(), e.getMessage(), Log.getStackTraceString(e));
    }
}
