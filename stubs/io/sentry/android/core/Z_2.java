// Stand-in for an obfuscated merged Runnable (io.sentry.android.core.Z_2); kind 29 passes a video frame processing
// error on to the media3 video graph's listener; kind 1 opens the feedback form of a shake.
package io.sentry.android.core;

import playback.PlaybackController;
import androidx.media3.common.VideoFrameProcessingException;

public final class Z_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public Z_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((FeedbackShakeIntegration) a).showFeedback((android.app.Activity) b);
                return;
            case 29:
                ((PlaybackController) a).listener.dispatchEvent((VideoFrameProcessingException) b);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
