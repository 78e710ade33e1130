// Stand-in for Sentry's screenshot strategy under its obfuscated name (io.sentry.android.replay.screenshot.i_2).
package io.sentry.android.replay.screenshot;

import io.sentry.android.replay.util.DebugOverlayDrawable;

public final class i_2 {
    /** Draws the masked areas over the root view when mask debugging is on. */
    public final DebugOverlayDrawable d = new DebugOverlayDrawable();
}
