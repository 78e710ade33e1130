// Stand-in for an R8-merged consumer under an obfuscated name (com.google.mediapipe.tasks.core.d_2); kind 7 takes a Perfetto result that came after the time-out.
package com.google.mediapipe.tasks.core;

import io.sentry.SentryLevel;
import io.sentry.android.core.o0_2;
import java.util.function.Consumer;

public final class d_2 implements Consumer<Object> {
    public final Object a;
    public final int b;

    public d_2(o0_2 a, int b) {
        this.a = a;
        this.b = b;
    }

    /** The waiter already gave up, so the late result is dropped and only logged. */
    @Override
    public void accept(Object result) {
        ((o0_2) a).a.B(SentryLevel.DEBUG, "Perfetto profiling result arrived after the time-out and is dropped.");
    }
}
