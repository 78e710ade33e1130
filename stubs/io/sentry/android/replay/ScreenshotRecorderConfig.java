// Stand-in for Sentry's ScreenshotRecorderConfig (io.sentry.android.replay): recording size and the scale to it.
package io.sentry.android.replay;

public final class ScreenshotRecorderConfig {
    public final int recordingWidth;
    public final int recordingHeight;
    public final float scaleFactorX;
    public final float scaleFactorY;

    public ScreenshotRecorderConfig(int recordingWidth, int recordingHeight, float scaleFactorX, float scaleFactorY) {
        this.recordingWidth = recordingWidth;
        this.recordingHeight = recordingHeight;
        this.scaleFactorX = scaleFactorX;
        this.scaleFactorY = scaleFactorY;
    }
}
