// Stand-in for Sentry's Objects helper (io.sentry.util), under its obfuscated name.
package io.sentry.util;

public final class a_2 {
    /** requireNonNull: Sentry throws IllegalArgumentException with the given message. */
    public static <T> T s(T object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
        return object;
    }

    /** Keeps a caught interruption visible: an InterruptedException sets the thread's interrupt flag again. */
    public static void t(Throwable thrown) {
        if (thrown instanceof InterruptedException) Thread.currentThread().interrupt();
    }
}
