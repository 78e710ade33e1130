// Stand-in for an obfuscated media3 video graph task (under io.sentry.logger.c_2); kind 11 tells the graph's listener
// that the output ended.
package io.sentry.logger;

import app.notifications.NotificationParams;
import playback.PlaybackController;

public final class c_2 implements Runnable {
    private final NotificationParams params;
    public final int kind;

    public c_2(NotificationParams params, int kind) {
        this.params = params;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 11) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ((PlaybackController) params.target).listener.flushQueue();
    }
}
