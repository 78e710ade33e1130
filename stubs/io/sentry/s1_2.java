// Stand-in for Sentry's Span under its obfuscated name (io.sentry.s1_2): whether it finished (f) and its end timestamp (b).
package io.sentry;

public class s1_2 {
    public volatile boolean f;
    public volatile Object b;

    /** Finishes the span at the given end timestamp. */
    public void finish(Object timestamp) {
        b = timestamp;
        f = true;
    }
}
