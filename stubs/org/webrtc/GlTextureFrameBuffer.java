// Stand-in for WebRTC's GlTextureFrameBuffer (org.webrtc): a framebuffer with its texture. Nothing is
// allocated in GL; ids are handed out on the first setSize, as the texture is created then.
package org.webrtc;

import android.opengl.GLES20;
import java.util.concurrent.atomic.AtomicInteger;

public class GlTextureFrameBuffer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int pixelFormat;
    private int frameBufferId;
    private int textureId;
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
        if (pixelFormat != GLES20.GL_LUMINANCE && pixelFormat != GLES20.GL_RGB && pixelFormat != GLES20.GL_RGBA) {
            throw new IllegalArgumentException("Invalid pixel format: " + pixelFormat);
        }
        this.pixelFormat = pixelFormat;
    }

    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid size: " + width + "x" + height);
        }
        if (textureId == 0) {
            // The ids come from one counter shared by all instances rather than from glGenTextures
            // and glGenFramebuffers, so no GL context is needed.
            textureId = NEXT_ID.getAndIncrement();
            frameBufferId = NEXT_ID.getAndIncrement();
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public void release() {
        textureId = 0;
        frameBufferId = 0;
        width = 0;
        height = 0;
    }
}
