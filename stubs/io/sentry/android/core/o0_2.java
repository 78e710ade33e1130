// Stand-in for Sentry's Perfetto profiler under its obfuscated name (io.sentry.android.core.o0_2): lock (e), pending result consumer (g), logger (a), status listener (i).
package io.sentry.android.core;

import io.sentry.ILogger;
import java.util.function.Consumer;

public final class o0_2 {
    public final Object e = new Object();
    public Consumer<Object> g;
    public final ILogger a;
    public final io.sentry.android.core.internal.profiling.a_2 i;

    public o0_2(ILogger a, io.sentry.android.core.internal.profiling.a_2 i) {
        this.a = a;
        this.i = i;
    }
}
