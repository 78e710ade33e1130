/*
 * Turns camera texture frames into small RGBA readbacks and hands them to a single-threaded face
 * tracker and an optional person segmenter, then derives skin tone and lighting from the same
 * pixels. onFrame and processFrame are the two intakes: onFrame draws each admitted frame through
 * drawToFrame, either reading back at once without GLES 3 or into a pixel pack buffer that is
 * mapped later, while processFrame, once frames arrive 66 ms or more apart, reads back immediately
 * with readPboImage and blocks until the workers report the frame done. beginFrame and submitFrame
 * choose and dispatch the work, skipping any backend whose busy flag is already set. stateLock
 * guards the results, errors and timing rings shared with worker threads, and is also the monitor
 * that processFrame waits on. release queues GL objects on releaseQueue, and the next drawToFrame
 * drains that queue after it creates a fresh Handler.
 */
package app.effects;

import queue.EffectQueue;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.task.MathUtils;
import app.tasks.DispatchRunnable;
import cleanup.ReleaseTask;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import devices.AudioDeviceHandle;

import com.google.mediapipe.framework.image.ByteBufferImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.GlShader;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * Owns the short-lived per-frame work for face effects: grabbing pixels off the GL thread,
 * downscaling the frame into a cheap CPU buffer, and feeding it to MediaPipe's FaceLandmarker.
 */
public final class EffectsEngine {

    /**
     * Size of each timing ring buffer and the most samples percentile will ever read, even when
     * the run counters grow past it.
     */
    private static final int STATS_SAMPLES = 300;
    private static final String TAG = "SLFaceTracker";

    /**
     * Latest tracker output, read and cleared only under stateLock; null means no face is
     * currently known, which getStats reports as faceDetected false.
     */
    public FaceLandmarks lastResult;
    public int waitIndex;
    public int waitCount;
    /**
     * Per-coordinate motion that interpolatedResult multiplies by the elapsed seconds; it is
     * applied only when its length equals the current points array.
     */
    public float[] motionOffsets;
    public long motionTimeMs;
    public int trackerIndex;
    public int trackerRuns;
    public int tapIndex;
    public int tapRuns;
    public long facesFound;
    public String trackerError;
    /**
     * Volatile because the camera thread and the GL thread read it without taking a lock.
     */
    public volatile boolean segmentationEnabled;
    public long segmenterFrameCounter;
    public PersonSegmenter worker;
    public Context context;
    public String assetPath;
    /**
     * Once set by onError, both onFrame and processFrame return at once, and reset keeps
     * trackerError so the failure stays visible.
     */
    public volatile boolean failed;
    public FaceLandmarker landmarker;
    public SkinTone skinTone;
    public FaceLight light;
    public long featuresUpdatedMs;
    public Handler handler;
    public GlShader externalShader;
    public GlShader shader;
    public GlTextureFrameBuffer frameBuffer;
    /**
     * Readback target owned by the GL thread; it is sized by ensureReadbackBuffer to width *
     * height * 4 bytes of the current downscaled frame.
     */
    public ByteBuffer pixelBuffer;
    public long frameCounter;

    // exponentially smoothed spacing between camera frames, in ms.
    public float smoothedIntervalMs;

    // set when the camera is slow enough that the camera thread waits for the tracker.
    public volatile boolean fastTracking;
    /**
     * Null until the first onFrame queries GL_VERSION; processFrame does no work until this is
     * known to be true.
     */
    public Boolean isGles3;
    /**
     * Zero means no pixel pack buffer has been generated yet; release returns it to zero after
     * queueing the old id for deletion.
     */
    public int pboId;
    public int pboSize;
    /**
     * Frame drawn by the PBO path whose pixels are still in the pack buffer; cleared whenever a
     * newer frame replaces it or release runs.
     */
    public FrameInfo pendingFrame;

    /**
     * Claimed by compareAndSet in beginFrame so the tracker receives at most one frame at a time;
     * the failure paths in onFrame and processFrame set it back to false.
     */
    public final AtomicBoolean trackerBusy = new AtomicBoolean(false);

    /**
     * A single thread, so tracker jobs run one at a time in the order they were submitted.
     */
    public final ExecutorService trackerExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(0));

    public long lastDetectTimestampMs = -1L;
    /**
     * Smoother state that persists from one tracker frame to the next.
     */
    public final PointSmoother landmarkSmoother = new PointSmoother();

    /**
     * Starts 2^62 ms in the past, so the 50 ms check in onFrame passes on the first frame and
     * timestampMs minus this value cannot overflow.
     */
    public long lastTapMs = -4611686018427387904L;

    // last observed frame timestamp from the camera.
    public long lastFrameMs = -1L;

    // GL resources dropped by release() are queued here and deleted on the GL thread
    // once drawing resumes.
    public final EffectQueue releaseQueue = new EffectQueue(2);

    /**
     * Eight floats hold the (u, v) texture coordinate for each of the four quad corners, rewritten
     * by every drawToFrame.
     */
    public final FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(new float[8]);

    /**
     * Guards results, error text, timing indices and the done timestamps; processFrame waits on it
     * and onSegmentationResult wakes it.
     */
    public final Object stateLock = new Object();

    /**
     * Newest frame timestamp the tracker has finished; Long.MIN_VALUE means none yet, so the first
     * wait in processFrame cannot be satisfied early.
     */
    public long trackerDoneMs = Long.MIN_VALUE;
    public long tapDoneMs = Long.MIN_VALUE;

    // perf stats
    public final long[] trackerWaitTimes = new long[STATS_SAMPLES];
    /**
     * Ring buffers of nanosecond durations indexed by trackerIndex and tapIndex respectively.
     */
    public final long[] trackerTimes = new long[STATS_SAMPLES];
    public final long[] tapTimes = new long[STATS_SAMPLES];

    /**
     * When true, beginFrame claims the tracker for each admitted frame; when false, only the
     * segmenter can take frames.
     */
    public volatile boolean synchronous = true;

    // segment every Nth admitted frame.
    public volatile int everyNth = 1;

    /**
     * Posted on the GL handler by onFrame and removed by processFrame and release; it holds a
     * reference back to this engine.
     */
    public final WorkerTask timeoutTask = new WorkerTask(this, 0);

    /**
     * Returns the sample at the given fraction of the sorted first min(count, STATS_SAMPLES)
     * entries, converted from nanoseconds to milliseconds; for example 300 samples at 0.95 select
     * sorted index (int) (299 * 0.95) = 284. After reset the ring index restarts at zero, so the
     * first count entries are exactly the new samples.
     */
    public static double percentile(long[] samples, int count, double fraction) {
        int size = Math.min(count, STATS_SAMPLES);
        if (size == 0) {
            return 0.0;
        }
        // Sorting a copy leaves the live ring in its write order.
        long[] values = Arrays.copyOf(samples, size);
        Arrays.sort(values);
        return values[(int) ((size - 1) * fraction)] / 1E06;
    }

    /** Reads one colour channel of an RGBA pixel as a value in [0, 1]. */
    public static final float channelAt(int offset, ByteBuffer buffer) {
        // Masking with 0xFF turns the signed byte into 0..255 before scaling, so a byte of -1
        // reads as 1.0 rather than a negative value.
        return (buffer.get(offset) & 0xFF) / 255.0F;
    }

    /** Decides which backends take the current frame; null when none can. */
    public final StateFlags beginFrame() {
        // segmenterFrameCounter advances only after the three earlier conditions hold, because &&
        // stops early; with everyNth 3 the segmenter is offered counter values 0, 3, 6 and so on.
        // The counter still advances even when beginFrame then returns null for a busy tracker.
        boolean runTracker = synchronous;
        PersonSegmenter segmenter;
        boolean runSegmenter = segmentationEnabled
                && (segmenter = worker) != null
                && !segmenter.disabled
                && segmenterFrameCounter++ % everyNth == 0L;
        if (runTracker) {
            // A frame already with the tracker makes this frame go to neither backend, even when
            // the segmenter is due.
            if (!trackerBusy.compareAndSet(false, true)) {
                return null;
            }
        } else {
            if (!runSegmenter) {
                return null;
            }
            // This only reads the segmenter's busy flag; the flag is claimed later by
            // compareAndSet in submitFrame, so it may still be lost there.
            PersonSegmenter current = worker;
            if (current == null || current.busy.get()) {
                return null;
            }
        }
        return new StateFlags(runTracker, runSegmenter);
    }

    /**
     * Must follow a drawToFrame with usePbo set for the same frame size, because it maps exactly
     * width * height * 4 bytes of the pack buffer that call filled. The pixels are copied into the
     * shared pixelBuffer, and the image is built over that buffer.
     */
    public final MPImage readPboImage(FrameInfo frame) {
        int width = frame.width;
        int height = frame.height;
        int size = width * height * 4;
        ByteBuffer pixels = ensureReadbackBuffer(size);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId);
        try {
            Buffer mapped =
                    GLES30.glMapBufferRange(
                            GLES30.GL_PIXEL_PACK_BUFFER,
                            0,
                            size,
                            GLES30.GL_MAP_READ_BIT);
            ByteBuffer src = mapped instanceof ByteBuffer ? (ByteBuffer) mapped : null;
            if (src == null) {
                throw new IllegalStateException("glMapBufferRange returned null");
            }
            pixels.put(src);
            // Unmapping happens only after a successful copy; the finally block still unbinds the
            // pack buffer when mapping throws.
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        } finally {
            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        }
        // put advanced the position to the end, so it is rewound before the image builder reads
        // the buffer.
        pixels.position(0);
        return new ByteBufferImageBuilder(pixels, frame.width, height, MPImage.IMAGE_FORMAT_RGBA)
                .build();
    }

    /**
     * Requires context and assetPath to be set first. It reads the whole model asset into a direct
     * native-order buffer and builds a GPU-delegated landmarker in VIDEO mode for a single face,
     * with blendshapes and transformation matrices turned off. Any failure, checked or not, is
     * rethrown unchanged through sneakyThrow.
     */
    public final FaceLandmarker createLandmarker() {
        try {
            Context context = this.context;
            if (context == null) {
                throw new IllegalStateException("FaceTracker is not configured");
            }
            String assetPath = this.assetPath;
            if (assetPath == null) {
                throw new IllegalStateException("FaceTracker is not configured");
            }
            InputStream stream = context.getAssets().open(assetPath);
            byte[] bytes;
            try {
                bytes = ByteStreamsKt.readBytes(stream);
            } catch (Throwable e) {
                // closeFinally closes the stream and attaches a failing close to the read error
                // before that error is rethrown.
                CloseableKt.closeFinally(stream, e);
                throw e;
            }
            CloseableKt.closeFinally(stream, null);
            ByteBuffer modelBuffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            // Rewinding to position zero lets MediaPipe read the model from its first byte.
            modelBuffer.put(bytes).position(0);
            return FaceLandmarker.createFromOptions(
                    context,
                    FaceLandmarker.FaceLandmarkerOptions.builder()
                            .setBaseOptions(
                                    BaseOptions.builder()
                                            .setModelAssetBuffer(modelBuffer)
                                            .setDelegate(Delegate.GPU)
                                            .build())
                            .setRunningMode(RunningMode.VIDEO)
                            .setNumFaces(1)
                            .setOutputFaceBlendshapes(false)
                            .setOutputFacialTransformationMatrixes(false)
                            .build());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // GL thread only (reads pixelBuffer, a GL-thread-owned field).
    public final boolean submitFrame(StateFlags flags, MPImage image, FrameInfo frame) {
        // Both dispatches are independent: the segmenter receives a copy when the active flag is
        // set and it is free, and the tracker job is queued whenever resetOnFailure is set. The
        // returned value tells processFrame whether to also wait for tapDoneMs.
        boolean segmented = false;
        if (flags.active) {
            PersonSegmenter segmenter = worker;
            if (segmenter != null) {
                ByteBuffer pixels = Objects.requireNonNull(this.pixelBuffer);
                int width = frame.width;
                int height = frame.height;
                long timestampMs = frame.timestampMs;
                int rotation = frame.rotation;
                // compareAndSet claims the segmenter, so a frame arriving while it is busy is
                // skipped instead of queued.
                if (!segmenter.disabled && segmenter.busy.compareAndSet(false, true)) {
                    int length = width * height * 4;
                    // Reuse the segmenter's staging buffer unless the frame size changed.
                    ByteBuffer staging = segmenter.frameBuffer;
                    if (staging == null || staging.capacity() != length) {
                        staging = ByteBuffer.allocateDirect(length).order(ByteOrder.nativeOrder());
                        segmenter.frameBuffer = staging;
                    }
                    // The copy is taken because pixelBuffer is overwritten by the next readback;
                    // duplicate gives the copy its own position and limit, leaving pixelBuffer's
                    // cursor untouched.
                    ByteBuffer source = pixels.duplicate();
                    source.position(0);
                    source.limit(length);
                    staging.clear();
                    staging.put(source);
                    // Rewound so the segmentation job reads from the start of the staging buffer.
                    staging.position(0);
                    segmenter.executorService.execute(
                            new SegmentationRunnable(segmenter, staging, width, height, timestampMs, rotation));
                    segmented = true;
                }
            }
        }
        if (flags.resetOnFailure) {
            // The tracker job receives the image built over pixelBuffer together with the frame's
            // size, time and rotation.
            trackerExecutor.execute(new DispatchRunnable(this, image, frame, 19));
        }
        return segmented;
    }

    /** Draws the camera texture, rotated upright and downscaled to at most 320 px, and reads it back. */
    public final FrameInfo drawToFrame(VideoFrame.TextureBuffer source, int rotation, long timestampMs, boolean usePbo) {
        // A null handler means this is the first draw since construction or release, so GL objects
        // queued by release are deleted here on the GL thread first; the calling thread must have
        // a Looper or requireNonNull throws.
        if (handler == null) {
            releaseQueue.drain();
            Looper looper = Objects.requireNonNull(Looper.myLooper());
            handler = new Handler(looper);
        }
        // Worked example: a 1280x720 source gives scale 0.25, width round(160) * 2 = 320 and
        // height round(90) * 2 = 180. At rotation 90 or 270 the target becomes 180x320, so the
        // readback is upright. Sizes are even and never below 2.
        float scale = 320.0F / Math.max(source.getWidth(), source.getHeight());
        int scaledWidth = Math.round(source.getWidth() * scale / 2.0F) * 2;
        if (scaledWidth < 2) {
            scaledWidth = 2;
        }
        int scaledHeight = Math.round(source.getHeight() * scale / 2.0F) * 2;
        if (scaledHeight < 2) {
            scaledHeight = 2;
        }
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? scaledHeight : scaledWidth;
        int height = sideways ? scaledWidth : scaledHeight;
        GlTextureFrameBuffer target = frameBuffer;
        if (target == null) {
            target = new GlTextureFrameBuffer(GLES20.GL_RGBA);
            frameBuffer = target;
        }
        target.setSize(width, height);
        int size = width * height * 4;
        FloatBuffer quad = RenderState.QUAD_VERTICES;
        // Maps each clip-space corner of the shared quad from [-1, 1] to [0, 1], applies the
        // inverse rotation so the sampled image comes out upright, and flips v to match the
        // readback row order.
        for (int i = 0; i < 4; i++) {
            int xIndex = i * 2;
            int yIndex = xIndex + 1;
            Pair<Float, Float> rotated = LandmarkMath.rotateCoordsInverse(
                    quad.get(xIndex) * 0.5F + 0.5F, quad.get(yIndex) * 0.5F + 0.5F, rotation);
            float u = rotated.getFirst();
            float v = rotated.getSecond();
            vertexBuffer.put(xIndex, u);
            vertexBuffer.put(yIndex, 1.0F - v);
        }
        vertexBuffer.position(0);
        boolean oes = source.getType() == VideoFrame.TextureBuffer.Type.OES;
        GlShader program;
        // OES camera textures need the external sampler, so the two kinds of texture get separate
        // shaders, each compiled on first use and cached.
        if (oes) {
            program = externalShader;
            if (program == null) {
                program = new GlShader(RenderState.VERTEX_SHADER,
                        "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nuniform samplerExternalOES tex;\nvarying vec2 tc;\nvoid main() {\n  gl_FragColor = vec4(texture2D(tex, tc).rgb, 1.0);\n}");
                externalShader = program;
            }
        } else {
            program = shader;
            if (program == null) {
                program = new GlShader(RenderState.VERTEX_SHADER,
                        "precision highp float;\nuniform sampler2D tex;\nvarying vec2 tc;\nvoid main() {\n  gl_FragColor = vec4(texture2D(tex, tc).rgb, 1.0);\n}");
                shader = program;
            }
        }
        int textureTarget = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFrameBufferId());
            GLES20.glViewport(0, 0, width, height);
            program.useProgram();
            program.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
            program.setVertexAttribArray("in_tc", 2, vertexBuffer);
            // The source's own transform matrix is passed as tex_mat so the shader applies any
            // cropping or flipping that the camera texture carries.
            float[] texMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(source.getTransformMatrix());
            GLES20.glUniformMatrix4fv(program.getUniformLocation("tex_mat"), 1, false, texMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, source.getTextureId());
            GLES20.glUniform1i(program.getUniformLocation("tex"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindTexture(textureTarget, 0);
            if (usePbo) {
                // asynchronous readback into a pixel pack buffer; mapped later by readPboImage().
                if (pboId == 0) {
                    int[] ids = new int[1];
                    GLES20.glGenBuffers(1, ids, 0);
                    pboId = ids[0];
                }
                GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId);
                // The pack buffer's storage is reallocated only when the frame byte size changes,
                // for example after a rotation or resolution switch.
                if (pboSize != size) {
                    GLES20.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_STREAM_READ);
                    pboSize = size;
                }
                // With a pack buffer bound, the last argument is a byte offset into that buffer,
                // so the call can return before the pixels are ready; pixelBuffer stays untouched
                // until readPboImage copies them.
                GLES30.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0);
                GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            } else {
                ByteBuffer pixels = ensureReadbackBuffer(size);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                pixels.position(0);
            }
            // Throws on any pending GL error; both callers route that exception to onError, which
            // disables the tracker.
            GlUtil.checkNoGLES2Error("FaceTracker.drawSmall");
        } finally {
            // Always restores the default framebuffer, even when drawing or readback throws.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        return new FrameInfo(width, height, timestampMs, rotation);
    }

    /**
     * Marks the engine failed and clears the face result. The error text is the cause chain joined
     * with " <- ", outermost first, for example "IllegalStateException: x <- IOException: y".
     */
    public final void onError(Throwable e) {
        failed = true;
        Log.e(TAG, "face tracker disabled", e);
        synchronized (stateLock) {
            lastResult = null;
            trackerError = SequencesKt.joinToString(SequencesKt.generateSequence(e, Throwable::getCause), " <- ", "", "", -1, "...", null);
        }
    }

    /**
     * Called by the person segmenter when it is done with the frame stamped timestampMs, on success
     * or failure. max keeps tapDoneMs from moving backwards, and notifyAll wakes processFrame.
     */
    public final void onSegmentationResult(long timestampMs) {
        synchronized (stateLock) {
            tapDoneMs = Math.max(tapDoneMs, timestampMs);
            stateLock.notifyAll();
        }
    }

    /** Extrapolates the latest landmarks along their recent motion, for at most 120 ms. */
    public final FaceLandmarks interpolatedResult(long now) {
        // Without offsets the stored landmarks are returned as they are; otherwise a new
        // FaceLandmarks is built from shifted points and the same region counts, layout and light.
        // For example, an offset of 0.5 with a lag of 200 ms is capped at 0.12 s and shifts that
        // coordinate by 0.06.
        synchronized (stateLock) {
            FaceLandmarks landmarks = lastResult;
            if (landmarks != null) {
                float[] offsets = motionOffsets;
                if (offsets == null) {
                    return landmarks;
                }
                float[] positions = landmarks.points;
                long lagMs = now - motionTimeMs;
                // skip when the offsets don't match the latest layout.
                if (offsets.length == positions.length) {
                    // Only the upper bound is capped, so a now earlier than motionTimeMs yields a
                    // negative factor.
                    float seconds = RangesKt.coerceAtMost(lagMs, 120L) / 1000.0F;
                    int length = positions.length;
                    float[] blended = new float[length];
                    for (int i = 0; i < length; i++) {
                        blended[i] = offsets[i] * seconds + positions[i];
                    }
                    positions = blended;
                }
                return new FaceLandmarks(
                        positions,
                        landmarks.regionCounts,
                        landmarks.meshLayout,
                        landmarks.light);
            }
        }
        return null;
    }

    /**
     * Reallocates only when the requested size changes, and always rewinds, so callers can read or
     * fill from the start; the returned buffer is the pixelBuffer field itself.
     */
    public final ByteBuffer ensureReadbackBuffer(int size) {
        ByteBuffer pixels = this.pixelBuffer;
        if (pixels == null || pixels.capacity() != size) {
            pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            this.pixelBuffer = pixels;
        }
        pixels.position(0);
        return pixels;
    }

    /**
     * The caller must pair samples with the tap flag, since the flag selects which index and run
     * counter advance. Each index wraps at STATS_SAMPLES while the run counters keep growing, and
     * percentile caps its read at the ring size.
     */
    public final void recordTiming(long[] samples, long durationNs, boolean tap) {
        synchronized (stateLock) {
            if (tap) {
                samples[tapIndex] = durationNs;
                tapIndex = (tapIndex + 1) % STATS_SAMPLES;
                tapRuns++;
            } else {
                samples[trackerIndex] = durationNs;
                trackerIndex = (trackerIndex + 1) % STATS_SAMPLES;
                trackerRuns++;
            }
        }
    }

    public final void release() {
        // A null handler means nothing has been drawn since the last release, so a second call
        // does nothing.
        Handler current = handler;
        if (current != null) {
            // Removing the timeout task stops the delayed PBO step from running against objects
            // that are about to be dropped.
            current.removeCallbacks(timeoutTask);
            handler = null;
            List<GlShader> shaders = ArraysKt.filterNotNull(new GlShader[]{externalShader, shader});
            externalShader = null;
            shader = null;
            Integer textureId = LandmarkMath.textureIdOrNull(frameBuffer);
            frameBuffer = null;
            int pbo = pboId;
            pboId = 0;
            pboSize = 0;
            pendingFrame = null;
            // Defer GL cleanup to the GL thread's next frame.
            EffectQueue queue = releaseQueue;
            // GL objects are deleted only on the thread that owns the context; the next
            // drawToFrame drains this queue there.
            ReleaseTask task = new ReleaseTask(shaders, textureId, pbo, 1);
            synchronized (queue.pending) {
                queue.pending.add(task);
            }
            synchronized (stateLock) {
                lastResult = null;
            }
            // Drop any stale mask so a re-start cannot briefly apply an old-frame mask.
            PersonSegmenter segmenter = worker;
            if (segmenter != null) {
                synchronized (segmenter.lock) {
                    segmenter.latestMask = null;
                }
            }
        }
    }

    /**
     * Clears run counts, ring indices and the error text under stateLock, then segmenter counters
     * under its own lock, in that nesting order. Old samples stay in the arrays, but percentile
     * reads only the first count entries, so they are not reported again.
     */
    public final Unit reset() {
        Unit result;
        synchronized (stateLock) {
            trackerIndex = 0;
            trackerRuns = 0;
            tapIndex = 0;
            tapRuns = 0;
            waitIndex = 0;
            waitCount = 0;
            facesFound = 0L;
            result = null;
            if (!failed) {
                trackerError = null;
            }
            PersonSegmenter segmenter = worker;
            if (segmenter != null) {
                synchronized (segmenter.lock) {
                    segmenter.runCount = 0;
                    if (!segmenter.disabled) {
                        segmenter.lastError = null;
                    }
                }
                result = Unit.INSTANCE;
            }
        }
        // Unit only when a segmenter exists; otherwise null.
        return result;
    }

    /** Samples skin tone and lighting from the readback buffer around the given landmarks. */
    public final AudioDeviceHandle computeFeatures(FaceLandmarks landmarks, MPImage image, int rotation) {
        // pixelBuffer must still hold the frame the landmarks came from; if no readback has
        // happened yet, an AudioDeviceHandle with no tone and no light is returned.
        ByteBuffer pixels = this.pixelBuffer;
        if (pixels == null) {
            return new AudioDeviceHandle(12, null, null, false);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Pair<Float, Float> leftEye = LandmarkMath.regionCentroid(landmarks, FaceRegion.LEFT_EYE);
        float leftEyeX = leftEye.getFirst();
        float leftEyeY = leftEye.getSecond();
        Pair<Float, Float> rightEye = LandmarkMath.regionCentroid(landmarks, FaceRegion.RIGHT_EYE);
        float rightEyeX = rightEye.getFirst();
        float rightEyeY = rightEye.getSecond();
        Pair<Float, Float> lips = LandmarkMath.regionCentroid(landmarks, FaceRegion.LIPS);
        float mouthX = lips.getFirst();
        float mouthY = lips.getSecond();
        Pair<Float, Float> nose = LandmarkMath.regionCentroid(landmarks, FaceRegion.NOSE);
        float noseX = nose.getFirst();
        float noseY = nose.getSecond();
        Pair<Float, Float> leftBrow = LandmarkMath.regionCentroid(landmarks, FaceRegion.LEFT_BROW);
        float leftBrowX = leftBrow.getFirst();
        float leftBrowY = leftBrow.getSecond();
        Pair<Float, Float> rightBrow = LandmarkMath.regionCentroid(landmarks, FaceRegion.RIGHT_BROW);
        float rightBrowX = rightBrow.getFirst();
        float rightBrowY = rightBrow.getSecond();

        float eyeCenterX = (leftEyeX + rightEyeX) / 2.0F;
        float eyeCenterY = (leftEyeY + rightEyeY) / 2.0F;
        float browX = (leftBrowX + rightBrowX) / 2.0F;
        float browY = (leftBrowY + rightBrowY) / 2.0F;
        // Brow-vs-eye offset, widened to reach the forehead.
        float browDX = (browX - eyeCenterX) * 1.6F;
        float browDY = (browY - eyeCenterY) * 1.6F;
        float leftToMouthX = mouthX - leftEyeX;
        float leftToMouthY = mouthY - leftEyeY;
        float rightToMouthX = mouthX - rightEyeX;
        float rightToMouthY = mouthY - rightEyeY;
        // Cheeks, under-eyes, nose bridge and forehead as (x, y) pairs.
        float[] samplePoints = {
                MathUtils.blend(leftEyeX, eyeCenterX, 0.6F, leftToMouthX * 0.55F + leftEyeX),
                MathUtils.blend(leftEyeY, eyeCenterY, 0.6F, leftToMouthY * 0.55F + leftEyeY),
                MathUtils.blend(rightEyeX, eyeCenterX, 0.6F, rightToMouthX * 0.55F + rightEyeX),
                MathUtils.blend(rightEyeY, eyeCenterY, 0.6F, 0.55F * rightToMouthY + rightEyeY),
                leftToMouthX * 0.3F + leftEyeX,
                leftToMouthY * 0.3F + leftEyeY,
                rightToMouthX * 0.3F + rightEyeX,
                rightToMouthY * 0.3F + rightEyeY,
                MathUtils.blend(noseX, eyeCenterX, 0.4F, eyeCenterX),
                MathUtils.blend(noseY, eyeCenterY, 0.4F, eyeCenterY),
                browX + browDX,
                browY + browDY,
                leftBrowX + browDX,
                leftBrowY + browDY,
                rightBrowX + browDX,
                rightBrowY + browDY,
        };
        ArrayList<Float> chroma = new ArrayList<>(16);
        ArrayList<Float> lumas = new ArrayList<>(8);
        for (int point = 0; point < 8; point++) {
            int index = point * 2;
            // Landmarks are in upright coordinates, so each sample point is rotated back into the
            // unrotated readback's coordinates before being scaled to pixels.
            Pair<Float, Float> mapped = LandmarkMath.rotateCoords(samplePoints[index], samplePoints[index + 1], rotation);
            float px = mapped.getFirst();
            float py = mapped.getSecond();
            int x = (int) (px * width);
            int y = (int) (py * height);
            // The one-pixel margin keeps the 3x3 neighbourhood inside the image; points too close
            // to an edge are dropped instead of clamped.
            if (x >= 1 && y >= 1 && x < width - 1 && y < height - 1) {
                // averaged over a 3x3 neighborhood to beat video noise.
                float redSum = 0.0F;
                float greenSum = 0.0F;
                float blueSum = 0.0F;
                for (int dy = -1; dy < 2; dy++) {
                    for (int dx = -1; dx < 2; dx++) {
                        // Row-major RGBA: pixel (x, y) begins at byte (y * width + x) * 4.
                        int offset = ((y + dy) * width + x + dx) * 4;
                        redSum = channelAt(offset, pixels) + redSum;
                        greenSum = channelAt(offset + 1, pixels) + greenSum;
                        blueSum = channelAt(offset + 2, pixels) + blueSum;
                    }
                }
                float red = redSum / 9.0F;
                float green = greenSum / 9.0F;
                float blue = blueSum / 9.0F;
                // YCbCr chroma: skin tones cluster in a narrow band.
                chroma.add(Float.valueOf(blue * 0.5F + (0.5F - 0.168736F * red - 0.331264F * green)));
                chroma.add(Float.valueOf(red * 0.5F + 0.5F - 0.418688F * green - 0.081312F * blue));
                lumas.add(Float.valueOf(blue * 0.114F + (green * 0.587F + red * 0.299F)));
            }
        }
        // Lighting: Rec.601 luma on a 16x16 grid over the whole frame.
        float lumaSum = 0.0F;
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                // Samples the centre of each cell in a 16x16 grid at (2k + 1) / 32 of each axis;
                // for a width of 180, column 0 reads x = 5 and column 15 reads x = 174.
                int rowOffset = (row * 2 + 1) * height / 32 * width;
                int offset = ((col * 2 + 1) * width / 32 + rowOffset) * 4;
                float red = channelAt(offset, pixels);
                float green = channelAt(offset + 1, pixels);
                lumaSum += channelAt(offset + 2, pixels) * 0.114F + (green * 0.587F + red * 0.299F);
            }
        }
        float meanLuma = lumaSum / 256;
        FaceLight faceLight;
        // At least four of the eight face points must fall inside the frame; otherwise no light
        // estimate is returned.
        if (lumas.size() >= 4) {
            float[] values = CollectionsKt.toFloatArray(lumas);
            float medianLuma = 0.0F;
            if (values.length != 0) {
                values = Arrays.copyOf(values, values.length);
                Arrays.sort(values);
                int mid = values.length / 2;
                if (values.length % 2 == 1) {
                    medianLuma = values[mid];
                } else {
                    medianLuma = (values[mid - 1] + values[mid]) / 2.0F;
                }
            }
            faceLight = new FaceLight(medianLuma, meanLuma);
        } else {
            faceLight = null;
        }

        // Skin-tone model: robust center + radius of the sampled chroma cloud.
        float[] chromaValues = CollectionsKt.toFloatArray(chroma);
        int count = chromaValues.length / 2;
        SkinTone tone;
        // Needs at least four points. The centre is the median Cb and Cr, and the radius is three
        // times the median distance from that centre, clamped to [0.05, 0.12]; a median distance
        // of 0.01 gives 0.03, which is raised to 0.05.
        if (count < 4) {
            tone = null;
        } else {
            float[] cbs = new float[count];
            for (int i = 0; i < count; i++) {
                cbs[i] = chromaValues[i * 2];
            }
            float centerCb = LandmarkMath.median(cbs);
            float[] crs = new float[count];
            for (int i = 0; i < count; i++) {
                crs[i] = chromaValues[i * 2 + 1];
            }
            float centerCr = LandmarkMath.median(crs);
            float[] radii = new float[count];
            for (int i = 0; i < count; i++) {
                int index = i * 2;
                radii[i] = (float) Math.hypot(chromaValues[index] - centerCb, chromaValues[index + 1] - centerCr);
            }
            float radius = RangesKt.coerceIn(LandmarkMath.median(radii) * 3.0F, 0.05F, 0.12F);
            tone = new SkinTone(centerCb, centerCr, radius);
        }
        return new AudioDeviceHandle(12, tone, faceLight, false);
    }

    /** Key/value stats exposed to JavaScript. */
    public final LinkedHashMap<String, Object> getStats() {
        // Everything is read under stateLock so the counters and percentiles come from one
        // consistent moment. Segmenter entries are added after the base keys, so a duplicate key
        // takes the segmenter's value, and insertion order is kept.
        LinkedHashMap<String, Object> stats;
        synchronized (stateLock) {
            Map base = MapsKt.mapOf(new Pair[]{
                    new Pair("faceDetected", lastResult != null),
                    new Pair("trackerRuns", trackerRuns),
                    new Pair("facesFound", facesFound),
                    new Pair("trackerP50Ms", percentile(trackerTimes, trackerRuns, 0.5)),
                    new Pair("trackerP95Ms", percentile(trackerTimes, trackerRuns, 0.95)),
                    new Pair("tapP50Ms", percentile(tapTimes, tapRuns, 0.5)),
                    new Pair("tapP95Ms", percentile(tapTimes, tapRuns, 0.95)),
                    new Pair("trackerWaits", fastTracking),
                    new Pair("trackerWaitP50Ms", percentile(trackerWaitTimes, waitCount, 0.5)),
                    new Pair("trackerWaitP95Ms", percentile(trackerWaitTimes, waitCount, 0.95)),
                    new Pair("trackerError", trackerError)});
            PersonSegmenter segmenter = worker;
            Map extra = segmenter != null ? segmenter.stats() : MapsKt.emptyMap();
            stats = new LinkedHashMap<String, Object>(base);
            stats.putAll(extra);
        }
        return stats;
    }

    // --- frame intake
    public final void onFrame(VideoFrame frame) {
        // Only GPU texture frames are handled; a CPU buffer frame is ignored rather than
        // converted.
        if (failed) {
            return;
        }
        VideoFrame.Buffer buffer = frame.getBuffer();
        if (!(buffer instanceof VideoFrame.TextureBuffer)) {
            return;
        }
        VideoFrame.TextureBuffer source = (VideoFrame.TextureBuffer) buffer;
        Boolean cached = this.isGles3;
        boolean gles3;
        if (cached != null) {
            gles3 = cached;
        } else {
            // GL_VERSION is queried once per engine and cached, because it needs a current GL
            // context and does not change.
            String version = GLES20.glGetString(GLES20.GL_VERSION);
            gles3 = version != null && StringsKt.startsWith(version, "OpenGL ES 3", false);
            this.isGles3 = gles3;
        }
        long frameNumber = frameCounter++;
        // without GLES 3 the readback is synchronous, so only every other frame is taken.
        if (!gles3 && frameNumber % 2 != 0L) {
            return;
        }
        long cpuStart = System.nanoTime();
        long timestampMs = frame.getTimestampNs() / 1000000;
        try {
            if (gles3) {
                // --- PBO path: draw now, map the buffer a few ms later.
                pendingFrame = null;
                // Skips frames within 50 ms of the last frame that processFrame read back
                // immediately, so the same moment is not analysed twice.
                if (timestampMs - lastTapMs < 50L) {
                    return;
                }
                // These checks only peek at the busy flags; nothing is claimed here, so the
                // delayed step posted below still meets the same rules.
                if (!synchronous) {
                    PersonSegmenter segmenter;
                    if (!segmentationEnabled
                            || (segmenter = worker) == null
                            || segmenter.busy.get()
                            || segmenter.disabled) {
                        return;
                    }
                } else if (trackerBusy.get()) {
                    return;
                }
                int rotation = frame.getRotation();
                // The frame is kept in pendingFrame and timeoutTask is posted 4 ms later on the GL
                // handler so the pack buffer transfer can finish first.
                pendingFrame = drawToFrame(source, rotation, timestampMs, true);
                Handler current = handler;
                if (current != null) {
                    current.postDelayed(timeoutTask, 4L);
                }
            } else {
                StateFlags flags = beginFrame();
                if (flags == null) {
                    return;
                }
                try {
                    FrameInfo info = drawToFrame(source, frame.getRotation(), timestampMs, false);
                    ByteBuffer pixels = Objects.requireNonNull(this.pixelBuffer);
                    MPImage image =
                            new ByteBufferImageBuilder(pixels, info.width, info.height, MPImage.IMAGE_FORMAT_RGBA)
                                    .build();
                    submitFrame(flags, image, info);
                } catch (Throwable e) {
                    // Only a frame that claimed the tracker releases it, so a failure cannot free
                    // a claim held by another frame.
                    if (flags.resetOnFailure) {
                        trackerBusy.set(false);
                    }
                    throw e;
                }
            }
        } catch (Throwable e) {
            // Any failure, including one rethrown from the inner block, disables the engine; such
            // frames and every early return skip the timing record below.
            onError(e);
            return;
        }
        recordTiming(tapTimes, System.nanoTime() - cpuStart, true);
    }

    // Runs on the camera thread. When the camera is slow, analyzes the frame right away and
    // blocks until the tracker/segmenter caught up with it (at most 60 ms).
    public final boolean processFrame(VideoFrame frame) throws InterruptedException {
        // Smooths the frame spacing with a weight of 0.1 and ignores gaps outside (0, 1000) ms.
        // Spacing of 66 ms or more, about 15 fps or slower, turns on fastTracking. For example, a
        // steady 100 ms stream settles at 100 and switches it on, while 33 ms frames keep it off.
        long nanosPerMs = 1000000;
        long timestampMs = frame.getTimestampNs() / nanosPerMs;
        long last = this.lastFrameMs;
        if (last >= 0L) {
            float interval = this.smoothedIntervalMs;
            float delta = timestampMs - last;
            if (!(delta <= 0.0F) && !(delta >= 1000.0F)) {
                if (interval == 0.0F) {
                    interval = delta;
                } else {
                    interval = MathUtils.blend(delta, interval, 0.1F, interval);
                }
            }
            this.smoothedIntervalMs = interval;
        }
        this.lastFrameMs = timestampMs;
        fastTracking = this.smoothedIntervalMs >= 66.0F;
        // Runs only once onFrame has found GLES 3, since this path maps a pixel pack buffer.
        if (!fastTracking || failed || !Boolean.TRUE.equals(isGles3)) {
            return false;
        }
        VideoFrame.Buffer buffer = frame.getBuffer();
        if (!(buffer instanceof VideoFrame.TextureBuffer)) {
            return false;
        }
        VideoFrame.TextureBuffer source = (VideoFrame.TextureBuffer) buffer;
        StateFlags flags = beginFrame();
        if (flags == null) {
            return false;
        }
        long cpuStart = System.nanoTime();
        boolean segmented;
        try {
            Handler current = handler;
            if (current != null) {
                // Cancels the delayed PBO step and clears pendingFrame, because this immediate
                // readback replaces the frame that step would map.
                current.removeCallbacks(timeoutTask);
            }
            pendingFrame = null;
            FrameInfo info = drawToFrame(source, frame.getRotation(), timestampMs, true);
            MPImage image = readPboImage(info);
            // Recording this timestamp makes onFrame skip the same moment for the next 50 ms.
            lastTapMs = timestampMs;
            recordTiming(tapTimes, System.nanoTime() - cpuStart, true);
            segmented = submitFrame(flags, image, info);
        } catch (Throwable e) {
            onError(e);
            if (flags.resetOnFailure) {
                trackerBusy.set(false);
            }
            return false;
        }
        long waited;
        synchronized (stateLock) {
            long deadline = 60000000L + cpuStart;
            // && binds tighter than ||, so the loop waits for the tracker only if it was given the
            // frame and for the segmenter only if it took the frame. The loop also absorbs
            // spurious wakeups, and the deadline is 60 ms after cpuStart.
            while (flags.resetOnFailure && trackerDoneMs < timestampMs || segmented && tapDoneMs < timestampMs) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0L) {
                    break;
                }
                // The remaining nanoseconds are split into the milliseconds and leftover
                // nanoseconds that Object.wait expects.
                stateLock.wait(remaining / nanosPerMs, (int) (remaining % nanosPerMs));
            }
            waited = System.nanoTime() - cpuStart;
        }
        synchronized (stateLock) {
            // The wait time is recorded even when the deadline expired before the workers caught
            // up.
            trackerWaitTimes[waitIndex] = waited;
            waitIndex = (waitIndex + 1) % STATS_SAMPLES;
            waitCount++;
        }
        // True means this frame was handled here, including when the wait timed out.
        return true;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original throwable escapes unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e), since the
        // method never returns.
        throw (T) thrown;
    }
}
