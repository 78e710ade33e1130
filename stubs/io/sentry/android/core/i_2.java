// Stand-in for Sentry's transaction profiler under its obfuscated name (io.sentry.android.core.i_2): h ends the running profile.
package io.sentry.android.core;

public final class i_2 {
    public boolean running;
    public boolean timedOut;

    /** Ends the running profile; timedOut tells that it ended because its time ran out. */
    public void h(boolean timedOut) {
        if (running) {
            running = false;
            this.timedOut = timedOut;
        }
    }
}
