// Stand-in for Sentry's gesture listener under its obfuscated name (io.sentry.android.core.internal.gestures.g): the
// UI transaction a gesture started, which it binds to the scope.
package io.sentry.android.core.internal.gestures;

import io.sentry.ITransaction;

public class g {
    public volatile ITransaction activeTransaction;

    public g(ITransaction activeTransaction) {
        this.activeTransaction = activeTransaction;
    }
}
