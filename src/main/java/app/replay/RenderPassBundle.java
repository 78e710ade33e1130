package app.replay;

/**
 * The two shaders and two ping-pong framebuffers of the renderer's pass pair, created on first use
 * and handed over as one bundle when they are released. The fields hold plain objects;
 * ShaderReleaser casts them back to GlShader and GlTextureFrameBuffer.
 */
public final class RenderPassBundle {
    /** Which pass pair the bundle serves. */
    public final int kind;
    public Object shader;
    public Object secondShader;
    public Object primaryBuffer;
    public Object secondaryBuffer;

    public RenderPassBundle(int kind) {
        this.kind = kind;
    }
}
