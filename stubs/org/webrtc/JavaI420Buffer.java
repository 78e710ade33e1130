// Stand-in for WebRTC's JavaI420Buffer (org.webrtc): an I420 buffer in Java-owned direct memory.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideU;
    private final int strideV;
    private final AtomicInteger refCount = new AtomicInteger(1);

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
                           ByteBuffer dataV, int strideV) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.strideY = strideY;
        this.strideU = strideU;
        this.strideV = strideV;
    }

    /** A buffer of the given size with tightly packed planes; chroma planes are half size, rounded up. */
    public static JavaI420Buffer allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        return new JavaI420Buffer(width, height,
                ByteBuffer.allocateDirect(width * height), width,
                ByteBuffer.allocateDirect(chromaWidth * chromaHeight), chromaWidth,
                ByteBuffer.allocateDirect(chromaWidth * chromaHeight), chromaWidth);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    // Each getter hands out its own view, so callers' positions never disturb one another.
    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideU;
    }

    @Override
    public int getStrideV() {
        return strideV;
    }

    /** The buffer is already I420: the caller gets this buffer with one more reference. */
    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override
    public void retain() {
        refCount.incrementAndGet();
    }

    @Override
    public void release() {
        if (refCount.decrementAndGet() < 0) {
            throw new IllegalStateException("JavaI420Buffer released too often");
        }
    }

    /** References still held; 0 once every holder released the buffer. */
    public int refCount() {
        return refCount.get();
    }
}
