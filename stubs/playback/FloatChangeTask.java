// Stand-in for media3's video graph task that tells its listener the new output frame rate.
package playback;

import app.notifications.NotificationParams;

public final class FloatChangeTask implements Runnable {
    private final NotificationParams params;
    private final float frameRate;
    public final int kind;

    public FloatChangeTask(NotificationParams params, float frameRate, int kind) {
        this.params = params;
        this.frameRate = frameRate;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((PlaybackController) params.target).listener.setTextScaleFactor(frameRate);
    }
}
