/*
 * Pairs a WebRTC texture frame buffer with an atomic released flag that starts false, so only one
 * thread can win a compareAndSet to true.
 */
package app.effects;

import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.GlTextureFrameBuffer;

public final class FrameBufferHolder {
    public final GlTextureFrameBuffer frameBuffer;
    public final AtomicBoolean released = new AtomicBoolean(false);

    public FrameBufferHolder(GlTextureFrameBuffer glTextureFrameBuffer) {
        this.frameBuffer = glTextureFrameBuffer;
    }
}
