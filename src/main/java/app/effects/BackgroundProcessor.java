/*
 * Runs each local camera frame through an optional effects pipeline and returns either the input
 * frame or a new one. onFrame picks the active stages from the enabled flag, mode and effect
 * strengths. It passes the frame to the EffectsEngine for landmarks and person segmentation, and
 * smooths landmark confidence over time. Then RenderState draws the effects, or toGrey builds a
 * debug frame. A ThermalGovernor, fed with the thermal state and render times, cuts work as its
 * level rises, and recordFrame logs statistics under lock. Any frame this class creates is kept in
 * outputFrame and released at the start of the next onFrame call.
 */
package app.effects;

import com.cloudwebrtc.webrtc.video.LocalVideoTrack;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import app.tasks.Dispatcher;
import workers.WorkerFactory;

public final class BackgroundProcessor implements LocalVideoTrack.ExternalVideoFrameProcessing {
    public volatile boolean enabled;
    public volatile String mode = "off";
    public volatile float foregroundStrength;
    public volatile float backgroundStrength;
    public volatile float glowStrength;
    public volatile float maskStrength;
    public volatile float lightStrength;
    public volatile float edgeStrength;
    public volatile float pixelStrength;
    public volatile float segmentStrength;
    public volatile boolean forceMask;
    /**
     * Frame created here by toGrey or a non-null render result; released and cleared at the top of
     * the next onFrame, and null when the input frame was returned.
     */
    public volatile VideoFrame outputFrame;
    public volatile boolean lastMasked;
    public volatile int thermalState;
    public volatile boolean degraded;
    /**
     * This field and those through lastError are written inside synchronized(lock) by recordFrame
     * and reset; lastConfig is written only from onFrame.
     */
    public int frameCount;
    public int writeIndex;
    public long processedCount;
    public long errorCount;
    public int rotation;
    public int rotatedWidth;
    public int rotatedHeight;
    public String lastError;
    public String lastConfig;
    public final Object lock;
    public final RenderState tracker = new RenderState();
    public final EffectsEngine segmenter = new EffectsEngine();
    public final Dispatcher pool;
    public final TrackingResult smoothState;
    /**
     * Ring of the last 300 processing durations in nanoseconds, filled at writeIndex.
     */
    public final long[] timestamps;
    public final ThermalGovernor thermalGovernor;
    public static final Set VALID_MODES = SetsKt.setOf(new String[]{"off", "passthrough", "debugGrey", "debugLandmarks", "debugSegmentation"});

    public BackgroundProcessor() {
        TrackingResult state = new TrackingResult();
        // A negative timestamp marks "no previous frame", so onFrame uses an elapsed time of 0 on
        // the first landmark frame.
        state.timestampNanos = -1L;
        smoothState = state;
        thermalGovernor = new ThermalGovernor();
        lastConfig = "";
        lock = new Object();
        timestamps = new long[300];
        pool = new Dispatcher(new WorkerFactory(12), 18);
    }

    /**
     * Writes width neutral bytes at the start of each of height rows, at row * stride, so any
     * stride padding is left untouched.
     */
    public static void fillChroma(ByteBuffer buf, int stride, int width, int height) {
        // Neutral chroma (128 as a signed byte) leaves only luma, i.e. grey.
        byte[] neutral = new byte[width];
        for (int i = 0; i < width; i++) {
            neutral[i] = -128;
        }
        for (int row = 0; row < height; row++) {
            buf.position(row * stride);
            buf.put(neutral, 0, width);
        }
    }

    /**
     * Glow and segmentation strengths are left out; onFrame gates them separately.
     */
    public final boolean hasEffect() {
        return this.foregroundStrength > 0.0f || this.backgroundStrength > 0.0f || this.maskStrength > 0.0f || this.lightStrength > 0.0f || this.edgeStrength > 0.0f || this.pixelStrength > 0.0f;
    }

    /**
     * Copies luma row by row, using each plane's own stride, and fills both chroma planes with
     * neutral values. src is released in finally even when a copy throws.
     */
    public final VideoFrame toGrey(VideoFrame frame) {
        VideoFrame.I420Buffer src = frame.getBuffer().toI420();
        if (src == null) {
            throw new IllegalStateException("toI420 returned null");
        }
        try {
            int width = src.getWidth();
            int dstHeight = src.getHeight();
            JavaI420Buffer greyBuffer = JavaI420Buffer.allocate(width, dstHeight);
            ByteBuffer srcY = src.getDataY();
            int srcStrideY = src.getStrideY();
            ByteBuffer dstY = greyBuffer.getDataY();
            int dstStrideY = greyBuffer.getStrideY();
            byte[] row = new byte[width];
            for (int y = 0; y < dstHeight; y++) {
                srcY.position(y * srcStrideY);
                srcY.get(row, 0, width);
                dstY.position(y * dstStrideY);
                dstY.put(row, 0, width);
            }
            ByteBuffer dstU = greyBuffer.getDataU();
            int dstStrideU = greyBuffer.getStrideU();
            // Chroma planes are half size rounded up, e.g. width 641 gives 321 bytes per row.
            int dstWidth = (width + 1) / 2;
            int dstHeight2 = (dstHeight + 1) / 2;
            BackgroundProcessor.fillChroma(dstU, dstStrideU, dstWidth, dstHeight2);
            ByteBuffer dstV = greyBuffer.getDataV();
            int dstStrideV = greyBuffer.getStrideV();
            int dstWidth2 = (width + 1) / 2;
            int dstHeight3 = (dstHeight + 1) / 2;
            BackgroundProcessor.fillChroma(dstV, dstStrideV, dstWidth2, dstHeight3);
            VideoFrame videoFrame = new VideoFrame(greyBuffer, frame.getRotation(), frame.getTimestampNs());
            this.outputFrame = videoFrame;
            return videoFrame;
        } finally {
            src.release();
        }
    }

    /**
     * writeIndex wraps modulo 300, e.g. 299 goes to 0, so older durations are overwritten.
     * frameCount and processedCount rise together until reset.
     */
    public final void recordFrame(VideoFrame frame, long processingNanos, Throwable error) {
        synchronized (this.lock) {
            this.timestamps[this.writeIndex] = processingNanos;
            this.writeIndex = (this.writeIndex + 1) % 300;
            this.frameCount++;
            this.processedCount++;
            this.rotatedWidth = frame.getRotatedWidth();
            this.rotatedHeight = frame.getRotatedHeight();
            this.rotation = frame.getRotation();
            if (error != null) {
                this.errorCount++;
                this.lastError = error.toString();
            }
        }
    }

    /**
     * The timestamps contents and the rotation and size fields are kept; only the counters, write
     * position and last error are cleared.
     */
    public final void reset() {
        synchronized (this.lock) {
            this.writeIndex = 0;
            this.frameCount = 0;
            this.processedCount = 0L;
            this.errorCount = 0L;
            this.lastError = null;
            this.segmenter.reset();
        }
    }

    @Override
    public final VideoFrame onFrame(VideoFrame frame) {
        // Release the frame made by the previous call before building a new one.
        VideoFrame videoFrame = this.outputFrame;
        if (videoFrame != null) {
            videoFrame.release();
        }
        this.outputFrame = null;
        String mode = this.mode;
        boolean arMask = this.enabled && this.tracker.lutUploaded && !this.degraded;
        boolean bg = this.enabled && hasEffect() && !this.degraded && !this.segmenter.failed;
        boolean glow = this.enabled && this.glowStrength > 0.0f && !this.degraded;
        boolean segOn = this.enabled && (this.segmentStrength > 0.0f || this.forceMask) && !this.degraded && !this.segmenter.failed;
        // Fast path: with nothing to do, the input frame is returned untouched. Smoothing and
        // governor state go back to their start values, so a later enable begins fresh.
        if (mode.equals("off") && !arMask && !bg && !glow && !segOn) {
            TrackingResult state = this.smoothState;
            state.confidence = 0.0f;
            state.landmarks = null;
            state.timestampNanos = -1L;
            ThermalGovernor governor = this.thermalGovernor;
            governor.level = 0;
            governor.reason = "none";
            governor.slowFrameCount = 0;
            governor.fastFrameCount = 0;
            governor.holdMs = 10000L;
            governor.lastRaiseMs = -4611686018427387904L;
            governor.lastLowerMs = -4611686018427387904L;
            return frame;
        }
        long t0 = System.nanoTime();
        long tsMs = frame.getTimestampNs() / 1000000;
        // Key of the mode and the on/off state of each stage. Any change, such as glow turning on,
        // resets the governor below, while strength changes that keep a stage on do not.
        String config = mode + " " + arMask + " " + (this.foregroundStrength > 0.0f) + " " + (this.backgroundStrength > 0.0f) + " " + glow + " " + hasEffect() + " " + (this.pixelStrength > 0.0f) + " " + segOn;
        if (!config.equals(this.lastConfig)) {
            this.lastConfig = config;
            ThermalGovernor governor = this.thermalGovernor;
            governor.level = 0;
            governor.reason = "none";
            governor.slowFrameCount = 0;
            governor.fastFrameCount = 0;
            governor.holdMs = 10000L;
            governor.lastRaiseMs = -4611686018427387904L;
            governor.lastLowerMs = -4611686018427387904L;
        }
        ThermalGovernor governor = this.thermalGovernor;
        int thermal = this.thermalState;
        // Thermal states 0 to 2 map to the same level, and any other value maps to 4. Here the
        // governor is only raised, never lowered.
        int thermalLevel = thermal == 0 ? 0 : thermal == 1 ? 1 : thermal == 2 ? 2 : 4;
        governor.thermalLevel = thermalLevel;
        if (governor.level < thermalLevel) {
            governor.raise(tsMs, "thermal", thermalLevel);
        }
        int level = this.thermalGovernor.level;
        // Governor level limits: 4 stops segmentation, 3 or more drops foreground and glow, 2 or
        // more uses downscale 4, and 1 or more with scale within [1, 50] sets everyNth to 2.
        boolean seg = segOn && level < 4;
        float fg = level < 3 ? this.foregroundStrength : 0.0f;
        float scale = this.thermalGovernor.scale;
        this.segmenter.everyNth = (level >= 1 && 1.0f <= scale && scale <= 50.0f) ? 2 : 1;
        try {
            boolean debugLandmarks = mode.equals("debugLandmarks");
            boolean wantLandmarks = debugLandmarks || arMask || bg;
            boolean debugSeg = mode.equals("debugSegmentation");
            boolean wantSeg = debugSeg || seg;
            boolean wantMask = wantLandmarks || wantSeg;
            this.segmenter.synchronous = wantLandmarks;
            this.segmenter.segmentationEnabled = wantSeg;
            // processFrame runs only when a mask is wanted. Its time counts as vision time only
            // when it returns true.
            boolean submitted = wantMask && this.segmenter.processFrame(frame);
            long visionNanos = submitted ? System.nanoTime() - t0 : 0L;
            if (wantLandmarks) {
                TrackingResult state = this.smoothState;
                FaceLandmarks fresh = this.segmenter.interpolatedResult(tsMs);
                long last = state.timestampNanos;
                // Holds milliseconds from tsMs despite the field name. The gap is capped at 200 ms
                // and delta is gap / 200, so at 33 ms frames confidence moves 0.165 per frame and
                // goes from 0 to 1 in 7 frames.
                long elapsed = last < 0 ? 0L : RangesKt.coerceAtMost(tsMs - last, 200L);
                state.timestampNanos = tsMs;
                float delta = ((float) elapsed) / ((float) 200L);
                if (fresh != null) {
                    state.landmarks = fresh;
                    state.confidence = Math.min(1.0f, state.confidence + delta);
                } else {
                    state.confidence = Math.max(0.0f, state.confidence - delta);
                    // Landmarks are kept while confidence is still positive, so the effect fades
                    // on the last known face instead of vanishing.
                    if (state.confidence == 0.0f) {
                        state.landmarks = null;
                    }
                }
            } else {
                TrackingResult state = this.smoothState;
                state.confidence = 0.0f;
                state.landmarks = null;
                state.timestampNanos = -1L;
            }
            boolean usePixelate = false;
            if (bg) {
                FloatBuffer vertices = RenderState.QUAD_VERTICES;
                // Needs more than 9 texture units, retouching allowed and current landmarks; the
                // result is only stored in lastMasked.
                usePixelate = this.tracker.maxTextureUnits > 9 && !this.tracker.retouchDisabled && this.enabled && this.pixelStrength > 0.0f && this.smoothState.landmarks != null && !this.degraded;
            }
            this.lastMasked = usePixelate;
            VideoFrame output;
            if (mode.equals("debugGrey")) {
                output = toGrey(frame);
            } else if (arMask || wantLandmarks || wantSeg || glow) {
                RenderState renderer = this.tracker;
                FaceLandmarks faceLandmarks = this.smoothState.landmarks;
                float confidence = this.smoothState.confidence;
                // With background effects off, the foreground, background, mask, light, edge and
                // pixel strengths all go to zero, so only glow, segmentation and the debug
                // overlays can draw.
                float fg2 = bg ? fg : 0.0f;
                int downscale = level >= 2 ? 4 : 2;
                float bg2 = bg ? this.backgroundStrength : 0.0f;
                float glowS = (glow && level < 3) ? this.glowStrength : 0.0f;
                float maskS = bg ? this.maskStrength : 0.0f;
                float lightS = bg ? this.lightStrength : 0.0f;
                float edgeS = bg ? this.edgeStrength : 0.0f;
                float pixelS = bg ? this.pixelStrength : 0.0f;
                SegmentMask mask = null;
                if (wantSeg) {
                    PersonSegmenter personSegmenter = this.segmenter.worker;
                    if (personSegmenter != null) {
                        // The latest mask is read under the worker's own lock; mask stays null
                        // when there is no worker or no segmentation wanted.
                        synchronized (personSegmenter.lock) {
                            mask = personSegmenter.latestMask;
                        }
                    }
                }
                float segS = seg ? this.segmentStrength : 0.0f;
                boolean segForce = seg && this.forceMask;
                output = renderer.render(frame, faceLandmarks, confidence, fg2, downscale, bg2, glowS, maskS, lightS, edgeS, pixelS, debugLandmarks, arMask, mask, debugSeg, segS, segForce);
                // A null render falls back to the input frame and leaves outputFrame null, so
                // nothing is released next call.
                if (output != null) {
                    this.outputFrame = output;
                } else {
                    output = frame;
                }
            } else {
                output = frame;
            }
            // Frames that were wanted but not taken by processFrame are still handed to the
            // segmenter.
            if (wantMask && !submitted) {
                this.segmenter.onFrame(frame);
            }
            // Render time excludes the vision time measured above and is given to the governor in
            // milliseconds.
            long renderNanos = System.nanoTime() - t0 - visionNanos;
            this.thermalGovernor.record(tsMs, ((float) renderNanos) / 1000000.0f);
            recordFrame(frame, renderNanos, null);
            return output;
        } catch (Throwable e) {
            // Effects are switched off after a failure; the original frame passes through.
            if ((arMask || bg || glow || segOn) && !mode.equals("debugGrey")) {
                this.degraded = true;
            }
            recordFrame(frame, System.nanoTime() - t0, e);
        }
        // Reached only after an exception: the untouched input frame is returned.
        return frame;
    }
}
