// Stand-in for an obfuscated Sentry profiler hook (io.sentry.android.core.v_2): a finishes the profile of a transaction, or of none.
package io.sentry.android.core;

public final class v_2 {
    public Object lastTransaction;
    public boolean lastTimedOut;
    public int finished;

    public void a(Object transaction, boolean timedOut) {
        lastTransaction = transaction;
        lastTimedOut = timedOut;
        finished++;
    }
}
