// Stand-in for media3's video graph task that tells its listener the new output size.
package playback;

import app.notifications.NotificationParams;

public final class SizeChangeTask implements Runnable {
    private final NotificationParams params;
    private final int width;
    private final int height;
    public final int kind;

    public SizeChangeTask(NotificationParams params, int width, int height, int kind) {
        this.params = params;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((PlaybackController) params.target).listener.onSizeChanged(width, height);
    }
}
