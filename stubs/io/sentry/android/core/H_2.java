// Stand-in for Sentry's AppState under its obfuscated name (io.sentry.android.core.H_2): the instance (z) and whether the app is in the background (y; null = unknown).
package io.sentry.android.core;

public final class H_2 {
    public static final H_2 z = new H_2();

    public volatile Boolean y;
}
