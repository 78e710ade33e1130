// Stand-in for Sentry's continuous profiler under its obfuscated name (io.sentry.android.core.m0_2): its lock (M) and the chunk timer's stop (i).
package io.sentry.android.core;

import io.sentry.util.AutoClosableReentrantLock;

public final class m0_2 {
    public final AutoClosableReentrantLock M = new AutoClosableReentrantLock();
    public boolean running;
    public int chunksFinished;

    /** Ends the running chunk; with restart a new chunk begins at once, otherwise profiling stops. */
    public void i(boolean restart) {
        if (!running) {
            return;
        }
        chunksFinished++;
        running = restart;
    }
}
