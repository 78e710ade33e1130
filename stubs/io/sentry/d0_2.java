// Stand-in for Sentry's NoOpLogger (io.sentry), under its obfuscated name.
package io.sentry;

public final class d0_2 implements ILogger {
    /** The shared instance. */
    public static final d0_2 i = new d0_2();

    @Override
    public void log(SentryLevel level, String message, Throwable throwable) {
    }
}
