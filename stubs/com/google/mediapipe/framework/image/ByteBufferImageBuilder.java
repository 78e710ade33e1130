// Stand-in for MediaPipe's ByteBufferImageBuilder (com.google.mediapipe.framework.image).
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public class ByteBufferImageBuilder {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final int format;

    public ByteBufferImageBuilder(ByteBuffer buffer, int width, int height, int format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /** The image wraps the buffer as it is, without a copy. */
    public MPImage build() {
        return new MPImage(buffer, format, width, height);
    }
}
