// Stand-in for Sentry's AnrProfilingIntegration (io.sentry.android.core.anr): z is when the main thread last ran.
package io.sentry.android.core.anr;

public final class AnrProfilingIntegration {
    public volatile long z;
}
