package app.push;

import app.media.AndroidPlayoutController;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Replies to one setPlayoutUsage call. The playout change and its 3 s timeout both report here, on
 * different threads, so the shared done flag lets only the first of them answer, and the answer is
 * posted to the main thread because a channel reply must be sent from there.
 */
public final class PlayoutCallback {
    public final AtomicBoolean done;
    public final AndroidPlayoutController audio;
    public final MethodChannel.Result result;
    public final int kind;

    public PlayoutCallback(AtomicBoolean done, AndroidPlayoutController audio, MethodChannel.Result result, int kind) {
        this.done = done;
        this.audio = audio;
        this.result = result;
        this.kind = kind;
    }

    public final void invoke(boolean ok) {
        if (!done.compareAndSet(false, true)) return;
        audio.mainHandler.post(() -> result.success(ok));
    }
}
