// Stand-in for an obfuscated Sentry class (io.sentry.android.core.P); i_3 heads its list of free pool nodes.
package io.sentry.android.core;

import io.sentry.ILogger;

public final class P {
    public Object i_3;
    /** The BuildInfoProvider role's logger. */
    public ILogger logger;

    public P() {
    }

    public P(ILogger logger) {
        this.logger = logger;
    }
}
