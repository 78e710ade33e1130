// Stand-in for a flag holder of Sentry's session replay under its obfuscated name (io.sentry.android.replay.r_2).
package io.sentry.android.replay;

import java.util.concurrent.atomic.AtomicBoolean;

public final class r_2 {
    /** Set once the replay has been asked to stop capturing. */
    public final AtomicBoolean z = new AtomicBoolean();
}
