/*
 * Tests EffectsPlugin as Dart sees it: the plugin is looked up on MainActivity's Flutter engine
 * and driven through the effects channel. Camera textures and tracks come from the WebRTC plugin's
 * own channel. The static helpers are shared with EffectsPipelineTest: channel names, camera
 * setup, small frames, detector construction from a one-byte model buffer and thermal status
 * changes. The tests cover the lifecycle from activity setup to destroy, the rule that initialize
 * comes before any other call, argument checks and clamping, attaching to tracks, and how thermal
 * status becomes a throttling level.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;
import com.cloudwebrtc.webrtc.video.LocalVideoTrack;
import com.garrinia.app.MainActivity;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import testsupport.Dart;

/** EffectsPlugin on MainActivity's engine, driven over its channel as Dart drives it. */
@RunWith(RobolectricTestRunner.class)
public class EffectsPluginTest {
    /**
     * The effects method channel and the WebRTC plugin's method channel; Dart sends every call on
     * one of these two.
     */
    static final String FX = "social_live_effects/methods";
    static final String RTC = "FlutterWebRTC.Method";

    static EffectsPlugin plugin(Dart dart) {
        // The instance the engine registered, so the test and the channel calls act on the same
        // plugin and processor.
        return (EffectsPlugin) dart.engine.getPlugins().get(EffectsPlugin.class);
    }

    /** Dart's way to a camera texture: getUserMedia, a video renderer showing the stream; {textureId, track, streamId}. */
    static Object[] camera(Dart dart) {
        // getUserMedia with video gives a stream, and createVideoRenderer gives a texture id.
        // Binding the stream to that texture lets attachToTrack find the track from the texture id
        // alone. The track object is then fetched by the id of the stream's first video track.
        Map<?, ?> stream = (Map<?, ?>) dart.success(RTC, "getUserMedia", Map.of("constraints", Map.of("video", true)));
        Object textureId = ((Map<?, ?>) dart.success(RTC, "createVideoRenderer", null)).get("textureId");
        dart.success(RTC, "videoRendererSetSrcObject", Map.of("textureId", textureId, "streamId", stream.get("streamId")));
        String trackId = (String) ((Map<?, ?>) ((List<?>) stream.get("videoTracks")).get(0)).get("id");
        return new Object[]{textureId, ((FlutterWebRTCPlugin) dart.engine.getPlugins().get(FlutterWebRTCPlugin.class)).getLocalTrack(trackId),
            stream.get("streamId")};
    }

    static VideoFrame frame(int n) {
        // A blank 4x4 I420 frame at n*100 ms, in nanoseconds.
        return new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, n * 100_000_000L);
    }

    /** No model ships: the landmarker and segmenter stand-ins, as if loaded from their assets. */
    static BaseOptions model() {
        // A one-byte direct buffer is set as the model asset, so no model file is read.
        return BaseOptions.builder().setModelAssetBuffer(ByteBuffer.allocateDirect(1)).build();
    }

    static FaceLandmarker landmarker() {
        // Both detectors are built in VIDEO mode from model() with a null context.
        return FaceLandmarker.createFromOptions(null, FaceLandmarker.FaceLandmarkerOptions.builder().setBaseOptions(model()).setRunningMode(RunningMode.VIDEO).build());
    }

    static ImageSegmenter segmenter() {
        return ImageSegmenter.createFromOptions(null, ImageSegmenter.ImageSegmenterOptions.builder().setBaseOptions(model()).setRunningMode(RunningMode.VIDEO).build());
    }

    static ShadowPowerManager power() {
        // Robolectric's shadow of the app's PowerManager lets a test set the thermal status.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class));
    }

    static void thermal(int status) {
        power().setCurrentThermalStatus(status);
        // Idling the main looper runs any thermal callback posted there, so the change is handled
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attachSetsUpTheEngineAndDetachClosesIt() throws Exception {
        // setup() takes the activity through its start-up callbacks, so its engine and the plugin
        // on it are in place.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Dart dart = new Dart(app.get().getFlutterEngine());
        EffectsPlugin plugin = plugin(dart);
        EffectsEngine tracker = plugin.processor.segmenter;
        PersonSegmenter worker = tracker.worker;
        // After attaching, the tracker has a context and the face model's asset path, and the
        // channel reports the native bridge as available.
        assertNotNull(tracker.context);
        assertEquals("face_landmarker.task", tracker.assetPath);
        assertEquals(true, ((Map<?, ?>) dart.success(FX, "getCapabilities", null)).get("nativeBridgeAvailable"));
        // The segmenter's results reach the tracker, which a slow camera thread waits on.
        worker.resultListener.invoke(1234L);
        assertEquals(1234L, tracker.tapDoneMs);
        thermal(PowerManager.THERMAL_STATUS_SEVERE);
        // SEVERE becomes level 2, matching the table in
        // thermalStatusBecomesALevelThatThrottlesEffects.
        assertEquals(2, plugin.processor.thermalState);

        // Installed so that destroy has open detectors to close.
        FaceLandmarker landmarker = landmarker();
        ImageSegmenter segmenter = segmenter();
        tracker.landmarker = landmarker;
        worker.segmenter = segmenter;
        app.destroy();
        // Destroying the activity detaches the plugin, and its channel then answers not
        // implemented.
        assertSame(Dart.NOT_IMPLEMENTED, dart.call(FX, "getCapabilities", null));
        thermal(PowerManager.THERMAL_STATUS_NONE);
        // The level stays 2 after detach, so thermal changes no longer reach the processor.
        assertEquals(2, plugin.processor.thermalState);
        // Both executors shut down within 5 s, and each detector is closed and its field cleared.
        assertTrue(tracker.trackerExecutor.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(worker.executorService.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(landmarker.isClosed());
        assertNull(tracker.landmarker);
        assertTrue(segmenter.isClosed());
        assertNull(worker.segmenter);
    }

    @Test
    public void dartSetsUpEffectsOnACameraTextureAndReadsTheirStats() {
        Dart dart = new Dart(Dart.startApp().getFlutterEngine());
        BackgroundProcessor processor = plugin(dart).processor;
        Object[] camera = camera(dart);
        LocalVideoTrack track = (LocalVideoTrack) camera[1];
        // initialize answers with a map; maxFaces is 1.
        assertEquals(1, ((Map<?, ?>) dart.success(FX, "initialize", null)).get("maxFaces"));
        // Each setter returns null on success, and settings may be sent before any track is
        // attached.
        assertNull(dart.success(FX, "setEnabled", Map.of("enabled", true)));
        assertNull(dart.success(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2, "lutData", new byte[32])));
        assertNull(dart.success(FX, "setBeautySettings", Map.of("smoothing", 0.4)));
        assertNull(dart.success(FX, "setBackgroundSettings", Map.of("mode", "blur", "blurStrength", 0.6)));
        assertNull(dart.success(FX, "setProcessingMode", Map.of("mode", "passthrough")));
        assertNull(dart.success(FX, "attachToTrack", Map.of("trackId", camera[0])));
        assertNull(dart.success(FX, "setEffectIntensity", Map.of("intensity", 0.3)));
        assertEquals(0.3f, processor.tracker.intensity, 0f);
        // One passthrough frame counts as processed.
        track.onFrameCaptured(frame(1));

        Map<?, ?> stats = (Map<?, ?>) dart.success(FX, "getStats", null);
        // attachedTrackId is the texture id as a string.
        assertEquals(String.valueOf(camera[0]), stats.get("attachedTrackId"));
        assertEquals(1L, stats.get("framesProcessed"));
        assertEquals("passthrough", stats.get("mode"));
        // filtering, beauty and background report the selected LUT, smoothing and blur even while
        // the mode is passthrough.
        assertEquals(List.of(true, true, true), List.of(stats.get("filtering"), stats.get("beauty"), stats.get("background")));
        assertNull(dart.success(FX, "detachFromTrack", null));
        // After detach the track's frames no longer reach the processor, so the count stays 1.
        track.onFrameCaptured(frame(2));
        assertEquals(1L, processor.processedCount);
        assertNull(dart.success(FX, "dispose", null));
        // dispose brings both strengths to zero.
        assertEquals(0f, processor.foregroundStrength + processor.segmentStrength, 0f);
        // After dispose the engine needs initialize again before other calls.
        assertEquals("ENGINE_NOT_READY", dart.errorCode(FX, "setEnabled", Map.of("enabled", true)));
        // A method the channel does not handle answers not implemented.
        assertSame(Dart.NOT_IMPLEMENTED, dart.call(FX, "setFaceMesh", null));
    }

    @Test
    public void checkedPaths() {
        Dart dart = new Dart(Dart.startApp().getFlutterEngine());
        EffectsPlugin plugin = plugin(dart);
        Object[] camera = camera(dart);
        LocalVideoTrack track = (LocalVideoTrack) camera[1];
        for (String method : List.of("setEnabled", "selectEffect", "setBeautySettings", "setBackgroundSettings",
                "setProcessingMode", "attachToTrack", "detachFromTrack", "setEffectIntensity", "getStats")) {
            // Before initialize, each method listed fails with ENGINE_NOT_READY even though a
            // trackId and a mode are supplied.
            assertEquals(method, "ENGINE_NOT_READY", dart.errorCode(FX, method, Map.of("trackId", camera[0], "mode", "off")));
        }
        assertNull(plugin.videoTrack);
        dart.success(FX, "initialize", null);
        // A missing trackId is INVALID_ARGUMENT; an id no renderer has is TRACK_NOT_FOUND.
        assertEquals("INVALID_ARGUMENT", dart.errorCode(FX, "attachToTrack", Map.of()));
        assertEquals("TRACK_NOT_FOUND", dart.errorCode(FX, "attachToTrack", Map.of("trackId", 987654)));

        // Reattaching the same texture (3.0 is 3) changes nothing; a second texture of the same track (here
        // Flutter's first id, 0) only renames it. The processor stays on the track once, so each frame is processed once.
        dart.success(FX, "setProcessingMode", Map.of("mode", "passthrough"));
        dart.success(FX, "attachToTrack", Map.of("trackId", camera[0]));
        // The number of pending release batches shows whether an attach went through a detach; it
        // must not grow below.
        int batches = plugin.processor.tracker.releaseQueue.pending.size();
        dart.success(FX, "attachToTrack", Map.of("trackId", ((Integer) camera[0]).doubleValue()));
        assertEquals(batches, plugin.processor.tracker.releaseQueue.pending.size());
        Object second = 0;
        // Renderer 0 is bound to the same stream, so attaching to it only updates plugin.trackId.
        dart.success(RTC, "videoRendererSetSrcObject", Map.of("textureId", second, "streamId", camera[2]));
        dart.success(FX, "attachToTrack", Map.of("trackId", second));
        assertEquals(String.valueOf(second), plugin.trackId);
        assertEquals(batches, plugin.processor.tracker.releaseQueue.pending.size());
        track.onFrameCaptured(frame(1));
        assertEquals(1L, plugin.processor.processedCount);

        // Intensity is clamped to 0..1: 1.7 becomes 1, -0.2 becomes 0, and a missing value sets it
        // back to 1.
        dart.success(FX, "setEffectIntensity", Map.of("intensity", 1.7));
        assertEquals(1f, plugin.processor.tracker.intensity, 0f);
        dart.success(FX, "setEffectIntensity", Map.of("intensity", -0.2));
        assertEquals(0f, plugin.processor.tracker.intensity, 0f);
        dart.success(FX, "setEffectIntensity", Map.of());
        assertEquals(1f, plugin.processor.tracker.intensity, 0f);
    }

    @Test
    public void thermalStatusBecomesALevelThatThrottlesEffects() {
        Dart dart = new Dart(Dart.startApp().getFlutterEngine());
        BackgroundProcessor processor = plugin(dart).processor;
        // Indexed by PowerManager status: NONE and LIGHT give 0, MODERATE 1, SEVERE 2, CRITICAL
        // and above 3.
        int[] levels = {0, 0, 1, 2, 3, 3, 3};
        for (int status = 0; status < levels.length; status++) {
            // The loop ends on SHUTDOWN, and that status stays in force for the rest of the test.
            thermal(status);
            assertEquals("status " + status, levels[status], processor.thermalState);
        }
        Object[] camera = camera(dart);
        dart.success(FX, "initialize", null);
        dart.success(FX, "setEnabled", Map.of("enabled", true));
        dart.success(FX, "setBackgroundSettings", Map.of("mode", "blur", "blurStrength", 0.6));
        dart.success(FX, "attachToTrack", Map.of("trackId", camera[0]));
        ((LocalVideoTrack) camera[1]).onFrameCaptured(frame(1));
        Map<?, ?> stats = (Map<?, ?>) dart.success(FX, "getStats", null);
        // Critical heat takes the quality level to 4, which turns segmentation off.
        assertEquals(List.of(4, "thermal", false), List.of(stats.get("qualityLevel"), stats.get("qualityReason"), stats.get("background")));
    }
}
