// Stand-in for the app's repeating main-thread task under its invented package name.
package scheduling;

import app.media.MusicPlayerBridge;

import java.util.Collections;

/**
 * Kind 15 is the music progress poll: while the bridge is playing it sends the position that the
 * mixer has reached to Dart as "progress" {positionMs} and posts itself again. pause() clears
 * playing and removes the pending post, which ends the poll.
 */
public final class ScheduledAction implements Runnable {
    public static final long PERIOD_MS = 500L;
    public final Object target;
    public final int kind;

    public ScheduledAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        MusicPlayerBridge bridge = (MusicPlayerBridge) target;
        if (!bridge.playing) return;
        long positionMs = bridge.buffer.position * 1000 / bridge.sampleRate;
        bridge.channel.invokeMethod("progress", Collections.singletonMap("positionMs", positionMs));
        bridge.handler.postDelayed(this, PERIOD_MS);
    }
}
