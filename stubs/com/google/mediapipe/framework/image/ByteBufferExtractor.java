// Stand-in for MediaPipe's ByteBufferExtractor (com.google.mediapipe.framework.image).
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public final class ByteBufferExtractor {
    private ByteBufferExtractor() {
    }

    /** A read-only view of the image's pixels from the start; the image's buffer keeps its own position. */
    public static ByteBuffer extract(MPImage image) {
        ByteBuffer view = image.buffer.asReadOnlyBuffer();
        view.position(0);
        return view;
    }
}
