// Stand-in for an obfuscated Sentry pool node (io.sentry.android.core.v0_2): the next node is c.
package io.sentry.android.core;

public final class v0_2 {
    public v0_2 c;
}
