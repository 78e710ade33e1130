// Stand-in for Sentry's LifecycleWatcher under its obfuscated name (io.sentry.android.core.d0_2): the scopes (z), whether sessions are tracked (A) and when the session was last updated (i).
package io.sentry.android.core;

import io.sentry.IScopes;
import java.util.concurrent.atomic.AtomicLong;

public final class d0_2 {
    public final IScopes z;
    public final boolean A;
    public final AtomicLong i = new AtomicLong();

    public d0_2(IScopes z, boolean A) {
        this.z = z;
        this.A = A;
    }
}
