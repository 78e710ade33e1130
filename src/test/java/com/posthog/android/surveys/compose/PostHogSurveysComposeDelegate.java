/*
 * Constructing it with an Activity context throws IllegalStateException, while any other context
 * succeeds.
 */
package com.posthog.android.surveys.compose;

import android.app.Activity;
import android.content.Context;
import com.posthog.surveys.*;
import kotlin.jvm.functions.*;

/** The optional Compose surveys module; an activity context makes it fail. */
public class PostHogSurveysComposeDelegate implements PostHogSurveysDelegate {
    public PostHogSurveysComposeDelegate(Context context) {
        if (context instanceof Activity) throw new IllegalStateException("no compose");
    }

    /**
     * None of the callbacks is ever invoked, so no survey is reported as shown, answered or
     * closed.
     */
    public void renderSurvey(PostHogDisplaySurvey s, Function1 shown, Function3 answered, Function1 closed) {
    }

    public void cleanupSurveys() {
    }
}
