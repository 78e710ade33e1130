package app.effects;

/**
 * Size, capture time and rotation of one downscaled readback, so the deferred steps work on the
 * frame that was drawn and not on a later one.
 */
public final class FrameInfo {
    public final int width;
    public final int height;
    public final long timestampMs;
    public final int rotation;

    public FrameInfo(int width, int height, long timestampMs, int rotation) {
        this.width = width;
        this.height = height;
        this.timestampMs = timestampMs;
        this.rotation = rotation;
    }
}
