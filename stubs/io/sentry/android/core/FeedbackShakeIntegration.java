// Stand-in for Sentry's FeedbackShakeIntegration (io.sentry.android.core): the current activity (z), the options once
// registered (x), whether shake detection runs (y), and the feedback form a shake opens.
package io.sentry.android.core;

import android.app.Activity;
import io.sentry.SentryOptions;
import java.lang.ref.WeakReference;

public class FeedbackShakeIntegration {
    public volatile WeakReference<Activity> z;
    public volatile SentryOptions x;
    public volatile boolean y;
    private volatile A0_2 dialog;

    public void register(SentryOptions options) {
        x = options;
        y = true;
    }

    public void onActivityResumed(Activity activity) {
        z = new WeakReference<>(activity);
    }

    /** Whether a feedback form is already showing over the activity. */
    public boolean a(Activity activity) {
        A0_2 shown = dialog;
        return shown != null && shown.isShowing() && shown.getOwnerActivity() == activity;
    }

    /** Opens the feedback form over the activity. */
    public void showFeedback(Activity activity) {
        A0_2 form = new A0_2(activity);
        form.setOwnerActivity(activity);
        dialog = form;
        form.show();
    }

    public A0_2 getDialog() {
        return dialog;
    }
}
