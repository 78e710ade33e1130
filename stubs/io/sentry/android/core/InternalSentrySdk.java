// Stand-in for Sentry's InternalSentrySdk (io.sentry.android.core): the scope-capturing callback under its obfuscated name.
package io.sentry.android.core;

import io.sentry.IScope;
import java.util.concurrent.atomic.AtomicReference;

public final class InternalSentrySdk {
    private InternalSentrySdk() {
    }

    /** Hands the current scope out through the reference, as getCurrentScope does. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void f(AtomicReference reference, IScope scope) {
        reference.set(scope);
    }
}
