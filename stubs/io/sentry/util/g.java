// Stand-in for Sentry's class-loading helper under its obfuscated name (io.sentry.util.g).
package io.sentry.util;

import io.sentry.ILogger;
import io.sentry.SentryLevel;

public final class g {
    private g() {
    }

    /** isClassAvailable: whether the class can be loaded; a missing class is logged at debug level. */
    public static boolean B(String className, ILogger logger) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            if (logger != null) logger.log(SentryLevel.DEBUG, "Class not available: " + className, null);
            return false;
        }
    }
}
