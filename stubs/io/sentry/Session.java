// Stand-in for Sentry's Session (io.sentry): when it started (i, obfuscated).
package io.sentry;

import java.util.Date;

public final class Session {
    public final Date i;

    public Session(Date started) {
        this.i = started;
    }
}
