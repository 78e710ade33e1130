// Stand-in for Sentry's shake-detector listener under its obfuscated name (io.sentry.android.core.u0_2).
package io.sentry.android.core;

public interface u0_2 {
    /** onShake */
    void a();
}
