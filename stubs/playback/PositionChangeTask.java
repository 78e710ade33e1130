// Stand-in for media3's video graph task that tells its listener a frame is ready to render.
package playback;

import app.notifications.NotificationParams;

public final class PositionChangeTask implements Runnable {
    private final NotificationParams params;
    private final long presentationTimeUs;
    private final boolean isRedrawnFrame;
    public final int kind;

    public PositionChangeTask(NotificationParams params, long presentationTimeUs, boolean isRedrawnFrame, int kind) {
        this.params = params;
        this.presentationTimeUs = presentationTimeUs;
        this.isRedrawnFrame = isRedrawnFrame;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((PlaybackController) params.target).listener.onPositionChanged(presentationTimeUs, isRedrawnFrame);
    }
}
