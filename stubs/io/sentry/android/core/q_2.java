// Stand-in for an obfuscated Sentry Android class (io.sentry.android.core.q_2) that holds the Android options, as the
// cached-envelope sender factory reads them.
package io.sentry.android.core;

public final class q_2 {
    public final SentryAndroidOptions n;

    public q_2(SentryAndroidOptions options) {
        this.n = options;
    }
}
