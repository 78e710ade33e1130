// Stand-in for Sentry's IThreadChecker (io.sentry.util.thread).
package io.sentry.util.thread;

public interface IThreadChecker {
    boolean isMainThread();

    /** isMainThread under its obfuscated name. */
    default boolean c() {
        return isMainThread();
    }
}
