/*
 * Holds a MediaCodec and MediaExtractor pair, a decode thread and the ring buffer it feeds, and
 * tears all of them down in stop().
 */
package app.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;

import app.callbacks.CallbackTask;
import reporting.ErrorReporter;

public final class AudioDecoder {
    public final CallbackTask listener;
    public final ErrorReporter reporter;
    public final AudioRingBuffer buffer;
    public volatile int sampleRate;
    public MediaCodec codec;
    public MediaExtractor extractor;
    public Thread decodeThread;
    public volatile boolean running;

    public AudioDecoder(Context context, String uri, AudioRingBuffer buffer, int sampleRate, CallbackTask listener, ErrorReporter reporter) {
        this.buffer = buffer;
        this.sampleRate = sampleRate;
        this.listener = listener;
        this.reporter = reporter;
    }

    public final void stop() {
        // Clearing running first tells the decode thread to leave its loop. The join then waits at
        // most 500 ms, so the codec is normally idle before it is stopped and released.
        running = false;
        Thread t = this.decodeThread;
        if (t != null) {
            // An interrupt during the wait is rethrown unchanged through sneakyThrow, without a
            // checked declaration.
            try { t.join(500); } catch (InterruptedException interrupted) { throw sneakyThrow(interrupted); }
        }
        this.decodeThread = null;
        // MediaCodec.stop throws IllegalStateException when the codec is not running, so that case
        // is ignored and release still happens.
        try { MediaCodec c = this.codec; if (c != null) c.stop(); } catch (IllegalStateException ignored) {}
        MediaCodec c = this.codec; if (c != null) c.release();
        this.codec = null;
        MediaExtractor e = this.extractor; if (e != null) e.release();
        this.extractor = null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
