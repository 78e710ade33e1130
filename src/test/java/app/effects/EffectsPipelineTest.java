/*
 * Drives the effects pipeline end to end under Robolectric. Each test attaches the plugin to a
 * camera track over the method channel and feeds frames through LocalVideoTrack.onFrameCaptured.
 * It then checks what reaches the track's sink, the state of the renderer (processor.tracker) and
 * of the face and person worker (processor.segmenter), and the counters from getStats. I420 frames
 * exercise paths with no tracker work. 1280x720 texture frames reach the tracker, whose readback
 * buffer and detector inputs the tests set directly. Worker results land on other threads, so
 * tests poll their done timestamps before asserting.
 */
package app.effects;

import static app.effects.EffectsPluginTest.FX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.Process;
import com.cloudwebrtc.webrtc.video.LocalVideoTrack;
import com.google.mediapipe.framework.image.ByteBufferImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.GlShader;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import testsupport.Dart;

/** Camera frames of a track attached over the channel, through the processor, tracker and segmenter. */
@RunWith(RobolectricTestRunner.class)
public class EffectsPipelineTest {
    private Dart dart;
    private BackgroundProcessor processor;
    private LocalVideoTrack track;
    /**
     * Renderer texture id from createVideoRenderer; attachToTrack takes this value as its trackId
     * argument.
     */
    private Object textureId;
    /**
     * Every frame the track's sink receives, in capture order, so tests index it by the frame's
     * position.
     */
    private final List<VideoFrame> shown = new ArrayList<>();

    @Before
    public void attachCamera() {
        dart = new Dart(Dart.startApp().getFlutterEngine());
        processor = EffectsPluginTest.plugin(dart).processor;
        Object[] camera = EffectsPluginTest.camera(dart);
        textureId = camera[0];
        track = (LocalVideoTrack) camera[1];
        track.videoTrack.addSink(shown::add);
        dart.success(FX, "initialize", null);
        dart.success(FX, "attachToTrack", Map.of("trackId", textureId));
    }

    @After
    public void forgetHandedInput() {
        // reportedFaces and reportedMask are static, so without this reset one test's detector
        // input would still be present in the next test.
        FaceLandmarker.reportedFaces = Collections.emptyList();
        ImageSegmenter.reportedMask = null;
    }

    /**
     * A 4x4 I420 frame whose first luma byte is luma, stamped n*100 ms in nanoseconds; i420(3, 50)
     * is at 300 ms.
     */
    private static VideoFrame i420(int n, int luma) {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(4, 4);
        buffer.getDataY().put(0, (byte) luma);
        return new VideoFrame(buffer, 0, n * 100_000_000L);
    }

    /** A 1280x720 camera texture; GL draws nothing here, so the tracker reads back whatever its buffer holds. */
    private static VideoFrame texture(long ms, int rotation) {
        // ms*1_000_000 turns milliseconds into the nanoseconds VideoFrame carries, so
        // texture(1000, 90) is at 1 s; retain and release do nothing, so no reference counts need
        // balancing.
        return new VideoFrame(new VideoFrame.TextureBuffer() {
            public int getWidth() { return 1280; }
            public int getHeight() { return 720; }
            public VideoFrame.I420Buffer toI420() { return null; }
            public void retain() { }
            public void release() { }
            public Type getType() { return Type.OES; }
            public int getTextureId() { return 1; }
            public Matrix getTransformMatrix() { return new Matrix(); }
        }, rotation, ms * 1_000_000L);
    }

    /** Waits until the tracker has finished with the frame at timestampMs (its face, or its mask when masked). */
    private void waitForFrame(long timestampMs, boolean masked) {
        EffectsEngine tracker = processor.segmenter;
        // Polls under stateLock because the done timestamps are written from worker threads; the
        // test fails if Dart.waitFor gives up. tapDoneMs is the value the segmenter's result
        // listener sets.
        assertTrue(Dart.waitFor(() -> {
            synchronized (tracker.stateLock) {
                return (masked ? tracker.tapDoneMs : tracker.trackerDoneMs) == timestampMs;
            }
        }));
    }

    private Map<?, ?> stats() {
        // Reads the counters over the channel as Dart would, not from processor fields.
        return (Map<?, ?>) dart.success(FX, "getStats", null);
    }

    @Test
    public void framesPassThroughTurnGreyOrGoThroughTheRenderer() {
        // With effects off and the default mode, the sink receives the very same frame object and
        // nothing counts as processed.
        VideoFrame camera = i420(1, 50);
        track.onFrameCaptured(camera);
        assertSame(camera, shown.get(0));
        assertEquals(0L, processor.processedCount);

        // debugGrey keeps luma (50 here) and sets chroma to 128, the neutral value, so the output
        // is a grey copy of the frame.
        dart.success(FX, "setProcessingMode", Map.of("mode", "debugGrey"));
        track.onFrameCaptured(i420(2, 50));
        VideoFrame.I420Buffer grey = (VideoFrame.I420Buffer) shown.get(1).getBuffer();
        assertEquals(50, grey.getDataY().get(0));
        assertEquals((byte) 128, grey.getDataU().get(0));

        // A LUT filter is selected while in passthrough: the effect key is recorded as "lut ..."
        // but lut stays null and the frame passes through untouched.
        dart.success(FX, "setEnabled", Map.of("enabled", true));
        dart.success(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2, "lutData", new byte[32]));
        dart.success(FX, "setProcessingMode", Map.of("mode", "passthrough"));
        VideoFrame third = i420(3, 50);
        track.onFrameCaptured(third);
        // By the time the third frame is handled, the grey frame's buffer has been released back
        // to a count of 0.
        assertEquals(0, ((JavaI420Buffer) grey).refCount());
        assertSame(third, shown.get(2));
        assertTrue(processor.tracker.lastEffectKey.startsWith("lut "));
        assertNull(processor.tracker.lut);

        // A renderer failure (here a GL clean-up job) switches the effects off; the frame still goes on.
        processor.tracker.releaseQueue.pending.add((Function0<Object>) () -> {
            throw new IllegalStateException("GL context lost");
        });
        VideoFrame fourth = i420(4, 50);
        track.onFrameCaptured(fourth);
        assertSame(fourth, shown.get(3));
        // degraded, a framesFailed count of 1, lastError holding the thrown message and
        // supportsLutFilters false together show that the failure was recorded and LUT filters are
        // no longer offered.
        assertTrue(processor.degraded);
        assertEquals(1L, stats().get("framesFailed"));
        assertTrue(processor.lastError.contains("GL context lost"));
        assertEquals(false, ((Map<?, ?>) dart.success(FX, "getCapabilities", null)).get("supportsLutFilters"));
    }

    /** 468 landmarks on a grid in the upright image's top-left quarter, moved right by dx. */
    private static List<NormalizedLandmark> face(float dx) {
        List<NormalizedLandmark> face = new ArrayList<>();
        for (int i = 0; i < 468; i++) {
            // x steps over 10 columns from 0.2 to 0.3 (i%10 over 9) and y over rows 0 to 46 (i/10
            // over 46). Landmark 10 therefore sits at (0.2 + dx, 0.2 + 0.1/46).
            face.add(NormalizedLandmark.create(0.2f + 0.1f * (i % 10) / 9 + dx, 0.2f + 0.1f * (i / 10) / 46, 0f));
        }
        return face;
    }

    @Test
    public void faceTrackingTurnsHandedLandmarksIntoTrackedFacesWithToneAndLight() {
        EffectsEngine tracker = processor.segmenter;
        // The faces this landmarker returns are those placed in FaceLandmarker.reportedFaces
        // below.
        tracker.landmarker = EffectsPluginTest.landmarker();
        // The upright 180x320 readback: skin (200, 150, 120) in the top-left quarter, blue elsewhere.
        ByteBuffer pixels = ByteBuffer.allocateDirect(180 * 320 * 4).order(ByteOrder.nativeOrder());
        // Four bytes per pixel in R, G, B, A order. Columns below 90 and rows below 160 are skin,
        // 90*160 = 14400 of the 57600 pixels; the rest is pure blue.
        for (int i = 0; i < 180 * 320; i++) {
            boolean skin = i % 180 < 90 && i / 180 < 160;
            pixels.put((byte) (skin ? 200 : 0)).put((byte) (skin ? 150 : 0)).put((byte) (skin ? 120 : 255)).put((byte) 255);
        }
        // Setting pixelBuffer directly supplies the readback, since GL draws nothing here.
        tracker.pixelBuffer = pixels;
        dart.success(FX, "setProcessingMode", Map.of("mode", "debugLandmarks"));
        FaceLandmarker.reportedFaces = List.of(face(0f));
        // A 90-degree frame at 1000 ms; waiting on trackerDoneMs ensures lastResult belongs to
        // this frame.
        track.onFrameCaptured(texture(1000, 90));
        waitForFrame(1000, false);
        // Landmark 10, the first of the face oval, upright at (0.2, 0.2022), in frame coordinates for 90 degrees.
        FaceLandmarks found = tracker.lastResult;
        // At 90 degrees, upright (x, y) lands at (y, 1 - x) here, so (0.2, 0.2022) becomes
        // (0.2022, 0.8).
        assertEquals(0.2f + 0.1f / 46, found.points[0], 1e-5f);
        assertEquals(0.8f, found.points[1], 1e-5f);
        // Skin tone (cb, cr) and face against scene luma are measured from the readback above;
        // changing that buffer changes these expected values.
        assertEquals(0.4081f, found.meshLayout.cb, 1e-3f);
        assertEquals(0.6076f, found.meshLayout.cr, 1e-3f);
        assertEquals(0.6335f, found.light.faceLuma, 1e-3f);
        assertEquals(0.2439f, found.light.sceneLuma, 1e-3f);

        // The 1100 ms frame is not waited on; smoothState already holds landmarks at confidence
        // 0.5 from the first result.
        track.onFrameCaptured(texture(1100, 90));
        assertNotNull(processor.smoothState.landmarks);
        assertEquals(0.5f, processor.smoothState.confidence, 0f);
        FaceLandmarker.reportedFaces = List.of(face(0.02f));
        track.onFrameCaptured(texture(1200, 90));
        waitForFrame(1200, false);
        // Moving right upright is moving down-to-up in the frame; extrapolation follows it for at most 120 ms.
        float[] last = tracker.lastResult.points;
        float[] ahead = tracker.interpolatedResult(1260).points;
        assertEquals(last[0], ahead[0], 0f);
        assertTrue(ahead[1] < last[1]);
        // 1320 is 1200 + 120, the extrapolation limit, so any later time such as 5000 gives the
        // same points.
        assertArrayEquals(tracker.interpolatedResult(1320).points, tracker.interpolatedResult(5000).points, 0f);
        Map<?, ?> stats = stats();
        // trackerRuns is 2 although three frames were sent; the 1000 and 1200 ms results were the
        // ones awaited.
        assertEquals(List.of(true, 2L, 2), List.of(stats.get("faceDetected"), stats.get("facesFound"), stats.get("trackerRuns")));
    }

    @Test
    public void beautyAloneTracksTheFaceAndRunsTheRetouchPass() {
        processor.segmenter.landmarker = EffectsPluginTest.landmarker();
        // Beauty settings alone, with no filter or background, still run the tracker and make the
        // next frame go through retouch.
        dart.success(FX, "setEnabled", Map.of("enabled", true));
        dart.success(FX, "setBeautySettings", Map.of("smoothing", 0.5, "retouch", 0.4, "brightness", 0.3));
        FaceLandmarker.reportedFaces = List.of(face(0f));
        track.onFrameCaptured(texture(1000, 0));
        waitForFrame(1000, false);
        track.onFrameCaptured(texture(1100, 0));
        // Smoothing at half size; retouch adds the eighth-size closing.
        FaceRetouchFilter filter = processor.tracker.retouchFilter;
        // 640 is 1280/2 for smoothing and 160 is 1280/8 for the closing pass.
        assertEquals(List.of(640, 160), List.of(filter.outputBuffer.getWidth(), filter.eighthBlurBuffer.getWidth()));
    }

    @Test
    public void disposeQueuesTheFaceTrackersGlObjectsForDeletion() {
        EffectsEngine tracker = processor.segmenter;
        dart.success(FX, "setProcessingMode", Map.of("mode", "debugLandmarks"));
        track.onFrameCaptured(texture(1000, 0));
        assertNotNull(tracker.frameBuffer);
        // dispose clears handler, frameBuffer and shader, and leaves exactly one pending batch in
        // releaseQueue for deleting them.
        dart.success(FX, "dispose", null);
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(tracker.handler, tracker.frameBuffer, tracker.shader));
        assertEquals(1, tracker.releaseQueue.pending.size());
    }

    private static MPImage mask(float centre) {
        // All 25 floats are zero except index 12, the centre at row 2, column 2; 25*4 bytes
        // because each value is a 32-bit float.
        ByteBuffer floats = ByteBuffer.allocateDirect(25 * 4).order(ByteOrder.nativeOrder());
        floats.putFloat(12 * 4, centre);
        return new ByteBufferImageBuilder(floats, 5, 5, MPImage.IMAGE_FORMAT_VEC32F1).build();
    }

    @Test
    public void segmentationSmoothsAndBlursMasksAndStopsForGoodAfterAFailure() {
        PersonSegmenter worker = processor.segmenter.worker;
        worker.segmenter = EffectsPluginTest.segmenter();
        dart.success(FX, "setEnabled", Map.of("enabled", true));
        // Blur background mode is what makes the segmenter run on texture frames.
        dart.success(FX, "setBackgroundSettings", Map.of("mode", "blur", "blurStrength", 0.6));
        ImageSegmenter.reportedMask = mask(1f);
        track.onFrameCaptured(texture(1000, 0));
        waitForFrame(1000, true);
        // One person pixel, blurred by the 5-tap binomial kernel in both directions.
        byte[] published = (byte[]) worker.latestMask.data;
        // Binomial 1-4-6-4-1 over 16 per direction gives 255*36/256 ≈ 36 at the centre, 255*24/256
        // ≈ 24 at neighbour 11, and 255*1/256 ≈ 1 at corner 0.
        assertEquals(List.of(36, 24, 1), List.of(published[12] & 255, published[11] & 255, published[0] & 255));

        // GLES 2 reads back every other frame; the next mask moves the old one towards it (255 to 153 gives 170).
        ImageSegmenter.reportedMask = mask(0.6f);
        track.onFrameCaptured(texture(1100, 0));
        track.onFrameCaptured(texture(1200, 0));
        waitForFrame(1200, true);
        // lastMask holds the smoothed, unblurred mask; 255 moving towards 153 (0.6 of 255) stops
        // at 170, five sixths of the way.
        assertEquals(170, ((byte[]) worker.lastMask.data)[12] & 255);
        // latestMask is the blurred mask that gets published: 170*36/256 ≈ 24 at the centre.
        assertEquals(24, ((byte[]) worker.latestMask.data)[12] & 255);
        track.onFrameCaptured(texture(1300, 0));
        // The 1300 ms frame is drawn with the mask from 1200 ms, the newest one finished.
        assertEquals(1200L, processor.tracker.lastMaskTimestamp);
        // With a mask there, the background blur pass ran at an eighth of 1280x720.
        BackgroundBlurRenderer blur = processor.tracker.blurRenderer;
        assertEquals(List.of(160, 90), List.of(blur.primaryBuffer.getWidth(), blur.secondaryBuffer.getHeight()));
        Map<?, ?> stats = stats();
        // Only the 1000 and 1200 ms frames were segmented; coverage 0.04 is one person pixel out
        // of 25.
        assertEquals(2, stats.get("personRuns"));
        assertEquals(0.04, (Double) stats.get("personCoverage"), 1e-6);

        // A 4-byte buffer cannot hold a 5x5 float mask, so reading it throws
        // BufferUnderflowException.
        ImageSegmenter.reportedMask = new ByteBufferImageBuilder(ByteBuffer.allocateDirect(4), 5, 5, MPImage.IMAGE_FORMAT_VEC32F1).build();
        track.onFrameCaptured(texture(1400, 0));
        waitForFrame(1400, true);
        // The failure disables the worker, drops its published mask and reports the exception name
        // through personError.
        assertTrue(worker.disabled);
        assertNull(worker.latestMask);
        assertTrue(((String) stats().get("personError")).contains("BufferUnderflowException"));
        ImageSegmenter.reportedMask = mask(1f);
        track.onFrameCaptured(texture(1500, 0));
        track.onFrameCaptured(texture(1600, 0));
        // Once disabled, even a valid mask is not segmented: busy stays false and personRuns stays
        // at 2.
        assertFalse(worker.busy.get());
        assertEquals(2, stats().get("personRuns"));
    }

    @Test
    public void detachHandsTheRenderersGlObjectsToTheNextFrameForRelease() {
        RenderState renderer = processor.tracker;
        // Shaders the test can check for release; a non-zero lutTextureId lets the test see detach
        // reset it.
        GlShader pass = new GlShader(RenderState.VERTEX_SHADER, "");
        GlShader composite = new GlShader(RenderState.VERTEX_SHADER, "");
        GlShader retouch = new GlShader(RenderState.VERTEX_SHADER, "");
        GlShader blur = new GlShader(RenderState.VERTEX_SHADER, "");
        renderer.shaders[2] = pass;
        renderer.compositeShader = composite;
        renderer.retouchFilter.retouchShader = retouch;
        renderer.blurRenderer.blurShader = blur;
        FaceRetouchFilter filter = renderer.retouchFilter;
        renderer.lutTextureId = 7;
        dart.success(FX, "detachFromTrack", null);
        // Detach drops the references at once and swaps in a new retouch filter, but no shader is
        // released yet.
        assertFalse(pass.isReleased());
        assertNull(renderer.shaders[2]);
        assertNull(renderer.compositeShader);
        assertNotSame(filter, renderer.retouchFilter);
        assertEquals(0, renderer.lutTextureId);

        // The next frame the renderer draws deletes them first, on its own (GL) thread.
        dart.success(FX, "attachToTrack", Map.of("trackId", textureId));
        dart.success(FX, "setEnabled", Map.of("enabled", true));
        // With a LUT filter selected, the renderer draws the next I420 frame, and that draw runs
        // the release queue first.
        dart.success(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2, "lutData", new byte[32]));
        track.onFrameCaptured(i420(1, 50));
        assertEquals(List.of(true, true, true, true), List.of(pass.isReleased(), composite.isReleased(), retouch.isReleased(), blur.isReleased()));
        assertTrue(renderer.releaseQueue.pending.isEmpty());
    }

    @Test
    public void workersRunOnNamedThreadsAndADeferredReadbackFailureStopsTheTracker() throws Exception {
        EffectsEngine tracker = processor.segmenter;
        // Both executors' threads have fixed names; 10 is Android's THREAD_PRIORITY_BACKGROUND,
        // the priority of the person worker's thread.
        assertEquals("sl-face-tracker", tracker.trackerExecutor.submit(() -> Thread.currentThread().getName()).get());
        assertEquals("sl-person-seg 10", tracker.worker.executorService.submit(
                () -> Thread.currentThread().getName() + " " + Process.getThreadPriority(Process.myTid())).get());

        // On GLES 3 the readback is mapped 4 ms after the draw (WorkerTask kind 0); this GL maps nothing.
        tracker.isGles3 = true;
        dart.success(FX, "setProcessingMode", Map.of("mode", "debugLandmarks"));
        track.onFrameCaptured(texture(1000, 0));
        // Until the 4 ms delay passes, the frame waits in pendingFrame; idleFor runs the posted
        // mapping step on the main looper.
        assertNotNull(tracker.pendingFrame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4));
        assertNull(tracker.pendingFrame);
        // The null mapping marks the tracker failed and still clears trackerBusy, so the failure
        // does not leave the tracker marked busy.
        assertTrue(tracker.failed);
        assertFalse(tracker.trackerBusy.get());
        assertTrue(tracker.trackerError.contains("glMapBufferRange returned null"));
    }
}
