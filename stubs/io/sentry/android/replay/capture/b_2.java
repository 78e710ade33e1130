// Stand-in for Sentry's persisted replay property under its obfuscated name (io.sentry.android.replay.capture.b_2): its value (b), owner (c) and change listener (d).
package io.sentry.android.replay.capture;

import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.functions.Function3;

public final class b_2 {
    public final AtomicReference<Object> b;
    public final d_2 c;
    public final Function3<String, Object, Object, ?> d;

    public b_2(d_2 c, Object initialValue, Function3<String, Object, Object, ?> d) {
        this.c = c;
        this.b = new AtomicReference<>(initialValue);
        this.d = d;
    }
}
