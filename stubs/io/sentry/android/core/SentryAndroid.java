// Stand-in for Sentry's SentryAndroid (io.sentry.android.core): the init-time scope check under its obfuscated name.
package io.sentry.android.core;

import io.sentry.IScope;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SentryAndroid {
    private SentryAndroid() {
    }

    /** Records whether the scope already has a session, so init does not start a second one. */
    public static void b(AtomicBoolean hasSession, IScope scope) {
        hasSession.set(scope.getSession() != null);
    }
}
