package app.effects;

import app.replay.RenderPassBundle;

import image.ImageBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.webrtc.GlShader;
import org.webrtc.GlUtil;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

import queue.EffectQueue;

/**
 * The effects renderer's state: the LUT filter and replacement image chosen from Dart, the GL
 * objects of its passes, and the shared quad and vertex shader of every pass. render() runs the
 * retouch and background-blur passes on texture frames but composes nothing, so it hands the input
 * frame on unchanged, while it keeps the state the plugin and the processor read (frame order,
 * masks, pending uploads, the release queue) as a drawing renderer keeps it.
 */
public final class RenderState {
    /** Full-screen quad in clip space, as a triangle strip: bottom left, bottom right, top left, top right. */
    public static final FloatBuffer QUAD_VERTICES = GlUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f});

    /** Texture coordinates matching QUAD_VERTICES. */
    public static final FloatBuffer QUAD_TEX_COORDS = GlUtil.createFloatBuffer(new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f});

    /**
     * Shared vertex shader: tc is the texture coordinate through the frame's transform, pos the
     * output position in [0, 1], which mask lookups use.
     */
    public static final String VERTEX_SHADER = "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "uniform mat4 tex_mat;\n"
            + "varying vec2 tc;\n"
            + "varying vec2 pos;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  tc = (tex_mat * in_tc).xy;\n"
            + "  pos = in_pos.xy * 0.5 + 0.5;\n"
            + "}\n";

    /** A 3D colour lookup table: size^3 RGBA entries, red fastest. */
    public static final class Lut {
        public final int size;
        public final byte[] data;

        public Lut(int size, byte[] data) {
            this.size = size;
            this.data = data;
        }
    }

    /** The LUT waiting to be uploaded to lutTextureId; pendingLut keeps it to upload again after a reset. */
    public volatile Lut lut;
    public volatile Lut pendingLut;
    /** Set when the LUT texture no longer matches lut. */
    public volatile boolean lutStale = true;
    /** Set while a LUT filter is chosen; the processor applies it only then. */
    public volatile boolean lutUploaded;
    /** Strength of the LUT filter, 0 to 1. */
    public volatile float intensity = 1.0f;
    /** The replacement background waiting to be uploaded; pendingReplacementImage keeps it for later resets. */
    public volatile ImageBuffer replacementImage;
    public volatile ImageBuffer pendingReplacementImage;

    /** GL_MAX_TEXTURE_IMAGE_UNITS of the drawing context; 0 while nothing is drawn, which keeps pixelation off. */
    public int maxTextureUnits;
    /** Set when the retouch pass cannot run on this device. */
    public boolean retouchDisabled;

    /** The frame render() is working on; null between frames. */
    public VideoFrame pendingInput;
    /** One program per effect pass, created on first use. */
    public final GlShader[] shaders = new GlShader[6];
    public GlShader compositeShader;
    public RenderPassBundle framebufferPool = new RenderPassBundle(5);
    public FaceRetouchFilter retouchFilter = new FaceRetouchFilter();
    public BackgroundBlurRenderer blurRenderer = new BackgroundBlurRenderer();
    /** Texture names; 0 means not created. */
    public int lutTextureId;
    public int imageTextureId;
    public int maskTextureId;
    /** Person-mask textures, one per frame in flight. */
    public final ArrayList<FrameBufferHolder> personTextures = new ArrayList<>();
    /** The effect set of the last frame; a change rebuilds the passes. */
    public String lastEffectKey;
    public long lastFrameTimestamp = Long.MIN_VALUE;
    /** Frames not newer than the last one, passed on without effects. */
    public long droppedFrames;
    public long lastMaskTimestamp = Long.MIN_VALUE;
    /** GL objects to delete on the GL thread, before the next frame is drawn. */
    public final EffectQueue releaseQueue = new EffectQueue(4);

    /**
     * Chooses a LUT filter. Sizes from 2 to 64 are taken, with exactly size^3 RGBA entries.
     */
    public void setLut(int size, byte[] data) {
        if (size < 2 || size > 64) {
            throw new IllegalArgumentException("lutSize must be between 2 and 64, got " + size + ".");
        }
        int expected = size * size * size * 4;
        if (data.length != expected) {
            throw new IllegalArgumentException("lutData must hold " + expected + " bytes (" + size + "^3 RGBA entries), got " + data.length + ".");
        }
        Lut table = new Lut(size, data.clone());
        pendingLut = table;
        lut = table;
        lutStale = true;
        lutUploaded = true;
    }

    /**
     * Applies the effects to one frame. Returns the new frame, or null when the input frame is to be
     * passed on as it is, which is always the case here since nothing is composed.
     */
    public VideoFrame render(VideoFrame frame, FaceLandmarks landmarks, float confidence, float smoothing, int downscale,
                             float brightness, float glow, float maskStrength, float light, float edge, float pixel,
                             boolean debugLandmarks, boolean lutActive, SegmentMask personMask, boolean debugSegmentation,
                             float segmentStrength, boolean forceMask) {
        // Objects handed over by a reset are deleted first, on this thread, which owns the context.
        releaseQueue.drain();
        long timestamp = frame.getTimestampNs();
        if (timestamp <= lastFrameTimestamp) {
            droppedFrames++;
            return null;
        }
        lastFrameTimestamp = timestamp;
        pendingInput = frame;
        try {
            if (lutActive && lut != null) {
                // The table is taken into its texture once; pendingLut keeps it.
                lut = null;
                lutStale = false;
            }
            if (forceMask && replacementImage != null) {
                // The replacement is taken into its texture once; pendingReplacementImage keeps it.
                replacementImage = null;
            }
            if (personMask != null && personMask.timestampMs > lastMaskTimestamp) {
                lastMaskTimestamp = personMask.timestampMs;
            }
            boolean retouchPass = smoothing > 0.0f && landmarks != null;
            boolean blurPass = segmentStrength > 0.0f && personMask != null;
            if ((retouchPass || blurPass) && frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
                VideoFrame.TextureBuffer texture = (VideoFrame.TextureBuffer) frame.getBuffer();
                float[] texMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(texture.getTransformMatrix());
                float aspect = (float) texture.getWidth() / texture.getHeight();
                if (retouchPass) {
                    // The passes are clipped to the face's box; blemish retouch joins them when set.
                    float[] faceBox = LandmarkMath.boundingBox(LandmarkMath.buildFaceMesh(landmarks, aspect));
                    RetouchParams retouch = pixel > 0.0f && !retouchDisabled
                            ? new RetouchParams(pixel, LandmarkMath.computeNoseAnchor(landmarks, aspect), aspect, true, maskTextureId) : null;
                    retouchFilter.applyRetouch(texture, texMatrix, faceBox, downscale, retouch);
                }
                if (blurPass) {
                    blurRenderer.process(texture, texMatrix, maskTextureId, segmentStrength);
                }
            }
            lastEffectKey = (lutActive ? "lut " : "") + (debugLandmarks ? "landmarks " : "")
                    + (debugSegmentation ? "segmentation " : "") + (landmarks != null ? "face " : "")
                    + smoothing + " " + brightness + " " + glow + " " + maskStrength + " " + light + " " + edge + " "
                    + pixel + " " + segmentStrength + " " + forceMask + " /" + downscale;
            return null;
        } finally {
            pendingInput = null;
        }
    }
}
