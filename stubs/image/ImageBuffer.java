// Stand-in for an invented image holder: pixels in a direct buffer with their size and format.
package image;

import java.nio.ByteBuffer;

public final class ImageBuffer {
    public final ByteBuffer buffer;
    public final int width;
    public final int height;
    /** The pixel format the caller names; the effects plugin passes 3 for tightly packed RGBA. */
    public final int format;

    public ImageBuffer(ByteBuffer buffer, int width, int height, int format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.format = format;
    }
}
