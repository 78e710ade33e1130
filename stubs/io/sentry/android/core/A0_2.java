// Stand-in for Sentry's user-feedback dialog under its obfuscated name (io.sentry.android.core.A0_2): its labels (z)
// and the screenshot the user attached (D).
package io.sentry.android.core;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

public class A0_2 extends Dialog {
    /** The button text once a screenshot is attached (u) and the message when it is too large (v). */
    public static final class Labels {
        public CharSequence u = "Remove screenshot";
        public CharSequence v = "The screenshot is too large to attach.";
    }

    public final Labels z = new Labels();
    public volatile Uri D;

    public A0_2(Context context) {
        super(context);
    }
}
