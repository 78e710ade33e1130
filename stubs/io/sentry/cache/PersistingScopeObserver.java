// Stand-in for Sentry's PersistingScopeObserver (io.sentry.cache): the options (a, obfuscated) its stores are made from.
package io.sentry.cache;

import io.sentry.SentryOptions;

public class PersistingScopeObserver {
    public final SentryOptions a;

    public PersistingScopeObserver(SentryOptions options) {
        this.a = options;
    }
}
