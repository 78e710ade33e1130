/*
 * Holds one mask frame: its bytes, its width and height, and the frame timestamp in milliseconds.
 */
package app.effects;

import java.io.Serializable;

public final class SegmentMask {
    public Serializable data;
    public int width;
    public int height;
    public long timestampMs;

    public SegmentMask(long timestampMs, byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.timestampMs = timestampMs;
    }

    public SegmentMask() {}
}
