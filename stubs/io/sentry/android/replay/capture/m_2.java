// Stand-in for a Sentry replay capture strategy under its obfuscated name (io.sentry.android.replay.capture.m_2): its
// replay id (b()) and the screen the replay started on (m), whose changes are written to the replay cache.
package io.sentry.android.replay.capture;

import io.sentry.SentryOptions;
import io.sentry.android.replay.ReplayCache;
import io.sentry.protocol.SentryId;
import java.util.concurrent.ExecutorService;
import kotlin.Unit;

public class m_2 extends d_2 {
    public final b_2 m;

    public m_2(SentryOptions options, ExecutorService executor) {
        super(options, executor);
        this.m = new b_2(this, null, (property, oldValue, newValue) -> {
            ReplayCache cache = i;
            if (cache != null) {
                cache.o(property, String.valueOf(newValue));
            }
            return Unit.INSTANCE;
        });
    }

    /** The current replay id. */
    public SentryId b() {
        return (SentryId) n.b.get();
    }
}
