// Stand-in for Sentry's ILogger (io.sentry), with the obfuscated short names callers use as aliases.
package io.sentry;

public interface ILogger {
    void log(SentryLevel level, String message, Throwable throwable);

    /** log(level, message) under its obfuscated name. */
    default void B(SentryLevel level, String message) {
        log(level, message, null);
    }

    /** log(level, message, throwable) under its obfuscated name. */
    default void q(SentryLevel level, String message, Throwable throwable) {
        log(level, message, throwable);
    }

    /** log(level, message, args) under its obfuscated name: the message is a format for the arguments. */
    default void B(SentryLevel level, String message, Object... args) {
        log(level, String.format(message, args), null);
    }
}
