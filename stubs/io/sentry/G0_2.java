// Stand-in for Sentry's SendFireAndForgetFactory (io.sentry), under its obfuscated name.
package io.sentry;

public interface G0_2 {
    /** create: the task that sends what was cached, or null when it cannot be made. */
    Runnable q(IScopes scopes, SentryOptions options);

    /** hasValidPath: a cache directory path must be set and not empty. */
    static boolean B(String dirPath, ILogger logger) {
        if (dirPath == null || dirPath.isEmpty()) {
            logger.B(SentryLevel.INFO, "No cached dir path is defined in options.");
            return false;
        }
        return true;
    }
}
