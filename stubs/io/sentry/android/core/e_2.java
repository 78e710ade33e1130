// Stand-in for Sentry's screenshot-picker callback holder under its obfuscated name (io.sentry.android.core.e_2): the
// feedback dialog (i), the options (n) and the add-screenshot button (x).
package io.sentry.android.core;

import android.widget.Button;
import io.sentry.SentryOptions;

public class e_2 {
    public final A0_2 i;
    public final SentryOptions n;
    public final Button x;

    public e_2(A0_2 dialog, SentryOptions options, Button button) {
        this.i = dialog;
        this.n = options;
        this.x = button;
    }
}
