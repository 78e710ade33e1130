// Stand-in for an obfuscated Sentry cache class (io.sentry.cache.a_2) that holds the options (i).
package io.sentry.cache;

import io.sentry.SentryOptions;

public class a_2 {
    public final SentryOptions i;

    public a_2(SentryOptions options) {
        this.i = options;
    }
}
