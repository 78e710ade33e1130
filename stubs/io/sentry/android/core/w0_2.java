// Stand-in for an obfuscated Sentry class (io.sentry.android.core.w0_2) that owns the node pool h.
package io.sentry.android.core;

public final class w0_2 {
    public final E2.f_2 h;

    public w0_2(E2.f_2 h) {
        this.h = h;
    }
}
