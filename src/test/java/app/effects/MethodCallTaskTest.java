/*
 * Drives EffectsPlugin over its method channel the way Dart does: each test starts a real app
 * engine and calls initialize first, then checks the plugin's renderer and processor fields and
 * the frames a camera track delivers. Camera tracks come from flutter_webrtc's getUserMedia
 * through the same engine, so the attach, effect, beauty, background and processing-mode calls all
 * act on real tracks. Error replies are checked by their code, or by code and message.
 */
package app.effects;

import static org.junit.Assert.*;

import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;
import com.cloudwebrtc.webrtc.video.LocalVideoTrack;
import image.ImageBuffer;
import java.nio.ByteOrder;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import testsupport.Dart;

/** MethodCallTask's kinds, reached through the channel of the EffectsPlugin on MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class MethodCallTaskTest {
    private static final String FX = "social_live_effects/methods";
    private Dart dart;
    private EffectsPlugin plugin;
    private FlutterWebRTCPlugin webrtc;

    @Before
    public void startApp() {
        // The plugins are read from the engine's registry, so the tests see the same instances
        // that the channel calls reach.
        dart = new Dart(Dart.startApp().getFlutterEngine());
        plugin = (EffectsPlugin) dart.engine.getPlugins().get(EffectsPlugin.class);
        webrtc = (FlutterWebRTCPlugin) dart.engine.getPlugins().get(FlutterWebRTCPlugin.class);
        dart.success(FX, "initialize", null);
    }

    /** The error code and message of a reply. */
    private List<?> error(String method, Object arguments) {
        // A reply from call is a list, and its first two entries are the error code and message.
        return ((List<?>) dart.call(FX, method, arguments)).subList(0, 2);
    }

    /** A camera track from flutter_webrtc's getUserMedia, as Dart asks for it. */
    private LocalVideoTrack camera() {
        Map<?, ?> stream = (Map<?, ?>) dart.success("FlutterWebRTC.Method", "getUserMedia", Map.of("constraints", Map.of("video", true)));
        // getUserMedia answers a map whose videoTracks list holds maps with an id; that id looks
        // up the native track.
        return (LocalVideoTrack) webrtc.getLocalTrack((String) ((Map<?, ?>) ((List<?>) stream.get("videoTracks")).get(0)).get("id"));
    }

    private static VideoFrame frame(int n) {
        // 4x4 frames 33 ms apart, with timestamps in nanoseconds.
        return new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, n * 33_000_000L);
    }

    @Test
    public void settingsFromDartShapeTheFramesOfTheAttachedTrack() {
        LocalVideoTrack track = camera();
        List<VideoFrame> delivered = new ArrayList<>();
        track.videoTrack.addSink(delivered::add);
        assertNull(dart.success(FX, "attachToTrack", Map.of("trackId", track.id())));
        assertSame(track, plugin.videoTrack);
        // 32 bytes is 2 * 2 * 2 * 4, which a table size of 2 accepts.
        dart.success(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2, "lutData", new byte[32], "intensity", 0.5));
        dart.success(FX, "setBeautySettings", Map.of("smoothing", 1.7, "brightness", 0.25, "sharpness", 0.5, "glow", 0.75,
            "eyeEnhancement", 0.125, "teethWhitening", 1, "retouch", -0.2));
        dart.success(FX, "setBackgroundSettings", Map.of("mode", "blur", "blurStrength", 0.4));
        dart.success(FX, "setEnabled", Map.of("enabled", true));

        track.onFrameCaptured(frame(1));
        // The renderer took the table and drew with the clamped strengths and the blur.
        RenderState renderer = plugin.processor.tracker;
        // After the frame the lut field is empty, while the intensity set with it remains.
        assertNull(renderer.lut);
        assertEquals(0.5f, renderer.intensity, 0f);
        // Smoothing 1.7 appears as 1.0, teeth 1 as 1.0 and retouch -0.2 as 0.0, so each strength
        // is held to 0..1 in the key; 0.4 is the blur strength.
        assertEquals("lut 1.0 0.25 0.5 0.75 0.125 1.0 0.0 0.4 false /2", renderer.lastEffectKey);

        dart.success(FX, "setProcessingMode", Map.of("mode", "debugGrey"));
        track.onFrameCaptured(frame(2));
        // -128 is the byte 128 in the U plane of the second delivered frame, the one processed in
        // debugGrey.
        assertEquals(-128, ((VideoFrame.I420Buffer) delivered.get(1).getBuffer()).getDataU().get(0));
    }

    @Test
    public void lutFilterNeedsAFilterTableAndClearsWithoutArguments() {
        RenderState renderer = plugin.processor.tracker;
        // A table is accepted only for the filter category, and a filter without lutData is
        // refused.
        assertEquals("FEATURE_UNAVAILABLE", dart.errorCode(FX, "selectEffect", Map.of("category", "beauty", "lutSize", 2, "lutData", new byte[32])));
        assertEquals("FEATURE_UNAVAILABLE", dart.errorCode(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2)));
        // The same 32 bytes do not fit a size-3 table.
        assertEquals("INVALID_ARGUMENT", dart.errorCode(FX, "selectEffect", Map.of("category", "filter", "lutSize", 3, "lutData", new byte[32])));
        // None of the refused calls uploaded a table.
        assertFalse(renderer.lutUploaded);
        // The intensity is not clamped; a missing one means full strength.
        dart.success(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2, "lutData", new byte[32], "intensity", 1.5));
        assertEquals(1.5f, renderer.intensity, 0f);
        dart.success(FX, "selectEffect", Map.of("category", "filter", "lutSize", 2, "lutData", new byte[32]));
        assertEquals(1f, renderer.intensity, 0f);

        // A null argument clears both the current and the pending table, marks the table stale and
        // sets lutUploaded to false.
        dart.success(FX, "selectEffect", null);
        assertEquals(Arrays.asList(null, null, true, false), Arrays.asList(renderer.lut, renderer.pendingLut, renderer.lutStale, renderer.lutUploaded));
    }

    @Test
    public void backgroundIsOffBlurredOrReplacedByAnRgbaImage() {
        BackgroundProcessor processor = plugin.processor;
        // A blur strength of 3 is held to 1.
        dart.success(FX, "setBackgroundSettings", Map.of("mode", "blur", "blurStrength", 3));
        assertEquals(1f, processor.segmentStrength, 0f);
        // 24 bytes is 2 * 3 * 4 for a 2x3 RGBA image; byte 5 is marked to check that the content
        // is carried over.
        byte[] rgba = new byte[24];
        rgba[5] = 7;
        dart.success(FX, "setBackgroundSettings", Map.of("mode", "replacement", "imageWidth", 2, "imageHeight", 3, "imageRgba", rgba));
        ImageBuffer image = processor.tracker.replacementImage;
        assertSame(image, processor.tracker.pendingReplacementImage);
        // The image has format 3 and sits in a direct, native-order buffer; replacement sets
        // segmentStrength to 0 and forceMask to true.
        assertEquals(List.of(2, 3, 3, 7, true, ByteOrder.nativeOrder(), 0f, true), List.of(image.width, image.height,
            image.format, (int) image.buffer.get(5), image.buffer.isDirect(), image.buffer.order(), processor.segmentStrength, processor.forceMask));

        // 24 bytes do not match a 2x2 RGBA image.
        assertEquals("INVALID_ARGUMENT", dart.errorCode(FX, "setBackgroundSettings", Map.of("mode", "replacement", "imageWidth", 2, "imageHeight", 2, "imageRgba", rgba)));
        assertEquals("FEATURE_UNAVAILABLE", dart.errorCode(FX, "setBackgroundSettings", Map.of("mode", "sepia")));
        // The refused mode leaves the replacement state as it was.
        assertTrue(processor.forceMask);
        // A missing mode is off.
        dart.success(FX, "setBackgroundSettings", Map.of("blurStrength", 0.5));
        assertFalse(processor.forceMask);
    }

    @Test
    public void attachNeedsALocalVideoTrackAndMovesTheProcessorFromTheLastOne() {
        // An empty id is refused as an argument error before any lookup; an unknown id is reported
        // as not found.
        assertEquals("INVALID_ARGUMENT", dart.errorCode(FX, "attachToTrack", Map.of("trackId", "")));
        assertEquals("TRACK_NOT_FOUND", dart.errorCode(FX, "attachToTrack", Map.of("trackId", "none")));
        LocalVideoTrack first = camera();
        LocalVideoTrack second = camera();
        BackgroundProcessor processor = plugin.processor;
        processor.mode = "debugGrey";
        dart.success(FX, "attachToTrack", Map.of("trackId", first.id()));
        processor.degraded = true;
        dart.success(FX, "attachToTrack", Map.of("trackId", second.id()));
        // Moving to the second track clears degraded.
        assertEquals(List.of(second.id(), false), List.of(plugin.trackId, processor.degraded));
        first.onFrameCaptured(frame(1));
        // Frames on the first track no longer reach the processor after the move.
        assertEquals(0, processor.processedCount);
        second.onFrameCaptured(frame(2));
        assertEquals(1, processor.processedCount);

        // With FlutterWebRTCPlugin gone from mPlugins, attaching fails even for a known track id.
        dart.engine.getPlugins().mPlugins.remove(FlutterWebRTCPlugin.class);
        assertEquals("WEBRTC_UNAVAILABLE", dart.errorCode(FX, "attachToTrack", Map.of("trackId", second.id())));
    }

    @Test
    public void processingModeMustBeKnownAndDebugLandmarksStopsSegmentation() {
        BackgroundProcessor processor = plugin.processor;
        processor.segmenter.segmentationEnabled = true;
        processor.processedCount = 5;
        dart.success(FX, "setProcessingMode", Map.of("mode", "debugLandmarks"));
        // debugLandmarks turns segmentation off and resets processedCount to 0.
        assertEquals(List.of("debugLandmarks", false, 0L), List.of(processor.mode, processor.segmenter.segmentationEnabled, processor.processedCount));
        assertEquals(List.of("INVALID_ARGUMENT", "Unknown processing mode sepia."), error("setProcessingMode", Map.of("mode", "sepia")));
        // Null arguments read as a null mode, which the message prints; neither failed call
        // changes the mode.
        assertEquals(List.of("INVALID_ARGUMENT", "Unknown processing mode null."), error("setProcessingMode", null));
        assertEquals("debugLandmarks", processor.mode);
    }
}
