// Stand-in for media3's VideoFrameProcessingException.
package player;

public class PlayerEvent extends Exception {
    public PlayerEvent(String message) {
        super(message);
    }

    public PlayerEvent(Throwable cause) {
        super(cause);
    }
}
