// Stand-in for Sentry's base replay capture strategy under its obfuscated name (io.sentry.android.replay.capture.d_2).
package io.sentry.android.replay.capture;

import io.sentry.SentryOptions;
import io.sentry.android.replay.ReplayCache;
import io.sentry.protocol.SentryId;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;

public class d_2 {
    public final SentryOptions a;
    /** The executor that persists property changes off the main thread. */
    public final ExecutorService e;
    public volatile ReplayCache i;
    /** When the replay started. */
    public final AtomicLong l = new AtomicLong();
    /** The current replay id; each change is written to the cache. */
    public final b_2 n;
    private volatile Object segmentTimestamp;

    public d_2(SentryOptions a, ExecutorService e) {
        this.a = a;
        this.e = e;
        this.n = new b_2(this, SentryId.EMPTY_ID, (property, oldValue, newValue) -> {
            ReplayCache cache = i;
            if (cache != null) {
                cache.o(property, String.valueOf(newValue));
            }
            return Unit.INSTANCE;
        });
    }

    /** Sets the start time of the current segment; null means no segment. */
    public void e(Object segmentTimestamp) {
        this.segmentTimestamp = segmentTimestamp;
    }

    public Object getSegmentTimestamp() {
        return segmentTimestamp;
    }
}
