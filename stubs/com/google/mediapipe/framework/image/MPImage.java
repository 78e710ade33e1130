// Stand-in for MediaPipe's MPImage (com.google.mediapipe.framework.image): an image held in a byte buffer.
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public class MPImage implements AutoCloseable {
    /** Four bytes per pixel: red, green, blue, alpha. */
    public static final int IMAGE_FORMAT_RGBA = 1;
    /** One 32-bit float per pixel, as confidence masks are. */
    public static final int IMAGE_FORMAT_VEC32F1 = 9;

    final ByteBuffer buffer;
    private final int format;
    private final int width;
    private final int height;

    MPImage(ByteBuffer buffer, int format, int width, int height) {
        this.buffer = buffer;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getImageFormat() {
        return format;
    }

    @Override
    public void close() {
    }
}
