// Stand-in for media3's video graph: it passes its frame processor's events on to its own listener, on the
// listener's executor. It renders nothing.
package playback;

import java.util.concurrent.Executor;

import player.PlayerListener;

public class PlaybackController {
    public final Executor executor;
    public final PlayerListener listener;
    public boolean positionReset;
    public long position;
    public boolean released;

    public PlaybackController(Executor executor, PlayerListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void release() {
        released = true;
    }
}
