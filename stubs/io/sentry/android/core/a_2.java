// Stand-in for Sentry's ANR watchdog under its obfuscated name (io.sentry.android.core.a_2): last main-thread tick (C) and whether a tick is awaited (D).
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class a_2 {
    public volatile long C;
    public final AtomicBoolean D = new AtomicBoolean();
}
