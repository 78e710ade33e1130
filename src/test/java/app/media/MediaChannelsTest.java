/*
 * Exercises the app's media method channels end to end on a started MainActivity: device state,
 * WebRTC playout usage, video probe, edit and watermark, screen-share audio mixing, and speaker
 * route with stage-volume restore. Platform services are driven through Robolectric shadows, while
 * the screen projection and a hanging peer connection are built here, so each test controls what
 * the channels observe. Replies go through the Dart helper, except one message dispatched by hand
 * so a late reply can be watched.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.*;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.*;
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;
import com.cloudwebrtc.webrtc.PeerConnectionObserver;
import com.garrinia.app.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class MediaChannelsTest {
    private MainActivity activity;
    private Dart dart;
    private FlutterWebRTCPlugin webrtc;

    private void start() {
        activity = Dart.startApp();
        dart = new Dart(activity.getFlutterEngine());
        // Kept so tests can add peer connections and reach the audio device module behind the
        // channels.
        webrtc = (FlutterWebRTCPlugin) activity.getFlutterEngine().getPlugins().get(FlutterWebRTCPlugin.class);
    }

    /** Robolectric runs API 35 only here: the app's branches for older versions run with SDK_INT lowered for the call. */
    private static <T> T belowApi(int sdk, Supplier<T> call) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return call.get();
        } finally {
            // Restored in finally, so a failing call cannot leave the lowered SDK_INT in place for
            // later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    @Test
    public void deviceState() {
        start();
        String ch = "social_live/device_state";
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        ShadowPowerManager power = shadowOf(activity.getSystemService(PowerManager.class));
        // Background restriction and power saving are both on, and the default active network
        // counts as metered.
        network.setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        power.setIsPowerSaveMode(true);
        assertEquals(Map.of("metered", true, "dataSaver", true, "lowPower", true), dart.success(ch, "dataPolicy", null));
        // A connected Wi-Fi network becomes the active one.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("saves data on metered networks only", false, ((Map<?, ?>) dart.success(ch, "dataPolicy", null)).get("dataSaver"));

        // Before any battery broadcast the level is -1, and there are no temperature or charging
        // keys.
        assertEquals(Map.of("thermalState", "nominal", "batteryLevel", -1), dart.success(ch, "read", null));
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45);
        // 45 out of a scale of 50 reports 90; a temperature of 312 tenths reports 31.2; status
        // full counts as charging.
        activity.sendStickyBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_SCALE, 50)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals(Map.of("thermalState", "critical", "batteryLevel", 90, "batteryTempC", 31.2, "isCharging", true), dart.success(ch, "read", null));
        // This sticky broadcast, without scale or temperature, replaces the first, so the level
        // falls back to -1 and the temperature key disappears.
        activity.sendStickyBroadcast(battery);
        assertEquals(Map.of("thermalState", "critical", "batteryLevel", -1, "isCharging", false), dart.success(ch, "read", null));
    }

    /** A peer connection whose playout switch hangs until released, as a stuck WebRTC thread would. */
    public static final class StuckConnection extends PeerConnection {
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public void setAudioPlayout(boolean playout) {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // It passes the call on once released, so the playout state still changes.
            super.setAudioPlayout(playout);
        }
    }

    @Test
    public void playoutUsageSwitchesTheWebRtcOutputAndAnswersOnce() {
        start();
        String ch = "social_live/android_playout";
        StuckConnection pc = new StuckConnection();
        webrtc.getMethodCallHandler().addPeerConnectionObserver("pc", new PeerConnectionObserver(pc));
        List<Object> replies = Collections.synchronizedList(new ArrayList<>());
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        // Sent straight to the messenger with a reply callback, so the test can see whether and
        // when an answer arrives while the switch hangs.
        activity.getFlutterEngine().getDartExecutor().dartMessenger.dispatchMessage(ch,
            codec.encodeMethodCall(new MethodCall("setPlayoutUsage", Map.of("usage", "media"))), reply -> replies.add(codec.decodeEnvelope(reply)));
        // After 2.9 s there is no answer yet, but 3.1 s in total brings one, so the watchdog fires
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(replies.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("the watchdog answers a hung switch", List.of(List.of(false)), replies);
        pc.release.countDown();
        // Once released, the hung switch completes its two playout changes, yet no second reply
        // follows.
        assertTrue(Dart.waitFor(() -> pc.getPlayoutChanges() == 2));
        assertEquals(1, replies.size());

        // A switch that does not hang answers true, and its two changes bring the total to four.
        assertEquals(true, dart.success(ch, "setPlayoutUsage", Map.of("usage", "media")));
        assertEquals(AudioAttributes.USAGE_MEDIA, webrtc.getAudioDeviceModule().audioOutput.audioAttributes.getUsage());
        assertEquals(4, pc.getPlayoutChanges());
        assertEquals(true, dart.success(ch, "setPlayoutUsage", Map.of("usage", "other")));
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, webrtc.getAudioDeviceModule().audioOutput.audioAttributes.getUsage());
        assertTrue(pc.isAudioPlayout());
        // Once FlutterWebRTCPlugin is removed from b, the call answers false.
        activity.getFlutterEngine().getPlugins().b.remove(FlutterWebRTCPlugin.class);
        assertEquals("no audio module", false, dart.success(ch, "setPlayoutUsage", Map.of("usage", "media")));
    }

    @Test
    public void probesEditsAndWatermarksAVideo() throws Exception {
        start();
        String ch = "social_live/video_edit";
        File input = new File(activity.getCacheDir(), "clip.mp4");
        // Twelve bytes on disk, which probe reports as bytes.
        Files.write(input.toPath(), new byte[12]);
        String path = input.getPath();
        // What the platform's parsers would find in a portrait HDR clip: Robolectric's parse no file, they serve what is registered.
        String[][] meta = {{"18", "1920"}, {"19", "1080"}, {"24", "90"}, {"9", "5000"}, {"20", "8000000"}};
        for (String[] m : meta) ShadowMediaMetadataRetriever.addMetadata(path, Integer.parseInt(m[0]), m[1]);
        // The ST2084 transfer on the HEVC track makes probe report hdr true, and the added audio
        // track sets hasAudio.
        MediaFormat video = MediaFormat.createVideoFormat("video/hevc", 1920, 1080);
        video.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_ST2084);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), new byte[0]);
        // Width and height come back swapped relative to the 1920x1080 track format.
        Map<String, Object> probe = new HashMap<>(Map.of("bytes", 12L, "width", 1080, "height", 1920, "durationMs", 5000L, "bitrate", 8000000L));
        probe.putAll(Map.of("hasAudio", true, "codec", "video/hevc", "hdr", true));
        assertEquals(probe, dart.success(ch, "probe", Map.of("input", path)));

        File output = new File(activity.getCacheDir(), "out.mp4");
        Map<String, Object> edit = new HashMap<>(Map.of("input", path, "output", output.getPath(), "mute", true, "speed", 2.0,
            "quarterTurns", -1, "startMs", 1000, "lengthMs", 2000, "sdr", true, "shortSide", 720, "bitrate", 4000000));
        assertNull(dart.success(ch, "edit", edit));
        // The edit's output matches the input byte for byte here.
        assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(output.toPath()));
        edit.put("shortSide", 0);
        // A short side of 0 fails with video_edit, the same code an unreadable input gives; a call
        // without an output is args.
        assertEquals("video_edit", dart.errorCode(ch, "edit", edit));
        assertEquals("export error", "video_edit", dart.errorCode(ch, "edit", Map.of("input", "/gone.mp4", "output", output.getPath())));
        assertEquals("args", dart.errorCode(ch, "edit", Map.of("input", path)));
        assertEquals("args", dart.errorCode(ch, "probe", Map.of()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG serves as the overlay.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File marked = new File(activity.getCacheDir(), "marked.mp4");
        Map<String, Object> mark = new HashMap<>(Map.of("input", path, "output", marked.getPath(), "overlay", png.toByteArray()));
        assertNull(dart.success("social_live/watermark", "video", mark));
        assertEquals(12, marked.length());
        // A width fraction of 0 is refused with the watermark code, while a missing overlay is
        // args.
        mark.put("widthFraction", 0.0);
        assertEquals("watermark", dart.errorCode("social_live/watermark", "video", mark));
        mark.remove("overlay");
        assertEquals("args", dart.errorCode("social_live/watermark", "video", mark));
    }

    /** The system's audio policy service, which grants playback capture on a screen projection. */
    @Implements(AudioManager.class)
    public static class AudioPolicyService extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            // Every policy gets a registration, and the call reports 0.
            policy.setRegistration("playback-capture");
            return 0;
        }
    }

    /**
     * Fills a frame of mono floats with the voice value, runs capture post-processing, and returns
     * the last sample, so any system audio mixed in shows as an offset.
     */
    private float mix(float voice, int frames) {
        ByteBuffer frame = ByteBuffer.allocateDirect(frames * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < frames; i++) frame.putFloat(i * 4, voice);
        webrtc.getAudioProcessingController().capturePostProcessing.process(1, frames, frame);
        return frame.getFloat((frames - 1) * 4);
    }

    @Test
    @Config(shadows = AudioPolicyService.class)
    public void screenShareAudioIsMixedIntoTheMicrophoneUntilTheProjectionStops() throws Exception {
        start();
        String ch = "social_live/screen_share_audio";
        assertEquals("unavailable", dart.success(ch, "watchProjection", null));
        assertEquals("unavailable", dart.success(ch, "start", null));
        AtomicReference<IMediaProjectionCallback> system = new AtomicReference<>();
        // Records the callback passed to start and answers true, 0 or null by return type, which
        // is enough for MediaProjection to be built and started.
        IMediaProjection grant = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
            (p, m, a) -> {
                if (m.getName().equals("start")) system.set((IMediaProjectionCallback) a[0]);
                return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
            });
        webrtc.getMethodCallHandler().getUserMediaImpl().setMediaProjection(new MediaProjection(activity, grant, null));
        List<Integer> rates = Collections.synchronizedList(new ArrayList<>());
        // Each new capture records its sample rate and reads samples of 2000.
        ShadowAudioRecord.setSourceProvider(record -> {
            rates.add(record.getSampleRate());
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    Arrays.fill(data, offset, offset + size, (short) 2000);
                    return size;
                }
            };
        });

        assertEquals("watching", dart.success(ch, "watchProjection", null));
        // Below API 28 start answers unsupported even with a projection present.
        assertEquals("unsupported", belowApi(28, () -> dart.success(ch, "start", null)));
        assertEquals("started", dart.success(ch, "start", null));
        // A second start while already running also answers started.
        assertEquals("started", dart.success(ch, "start", null));
        // 1100 is 100 from the voice plus 1000, the system samples of 2000 at half level.
        assertTrue("system audio at half level", Dart.waitFor(() -> mix(100f, 480) == 1100f));
        dart.success(ch, "setVoiceMuted", Map.of("muted", true));
        // With the voice muted, only the 1000 from system audio remains.
        assertEquals(1000f, mix(100f, 480), 0f);
        mix(100f, 441);
        // 441 frames per call restart capture at 44100, a hundred times the frame count.
        assertTrue("capture restarts at the frames' rate", Dart.waitFor(() -> rates.get(rates.size() - 1) == 44100));

        // The system ends the projection through the callback recorded at start.
        system.get().onStop();
        assertTrue(Dart.waitFor(() -> dart.callsOn(ch).size() == 1));
        assertEquals("projectionStopped", dart.callsOn(ch).get(0).method);
        // Once the projection stops, the mix passes the voice through unchanged.
        assertEquals("the session ended with it", 100f, mix(100f, 441), 0f);
        assertEquals("started", dart.success(ch, "start", null));
        assertTrue(Dart.waitFor(() -> mix(100f, 441) == 1100f));
        assertNull(dart.success(ch, "stop", null));
        assertEquals(100f, mix(100f, 441), 0f);
        dart.success(ch, "watchProjection", null);
        dart.success(ch, "unwatchProjection", null);
        // After unwatchProjection, a stop no longer reaches Dart.
        system.get().onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unwatched", 1, dart.callsOn(ch).size());
    }

    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Test
    public void speakerRouteAndStageVolumeRestore() {
        // Left by an earlier session: the call volume was 3 before the stage set it to 7 on the earpiece.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("stage_volume", 0);
        // Records that the volume was 3 before the stage set it to 7 on the earpiece.
        Runnable save = () -> prefs.edit().putInt("call_volume_before", 3).putInt("call_volume_set", 7)
            .putInt("call_volume_device", AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).commit();
        save.run();
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        AudioDeviceInfo earpiece = device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        shadowOf(audio).setAvailableCommunicationDevices(List.of(earpiece, speaker));
        audio.setCommunicationDevice(speaker);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 7, 0);
        // Starting the app restores the volume to 3 and the device to the earpiece before any Dart
        // call.
        start();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.getCommunicationDevice().getType());
        // The records were consumed at start, so an explicit restore finds nothing.
        assertEquals(Map.of("restored", "nothing to restore"), dart.success("social_live/stage_volume", "restore", null));

        String ch = "social_live/speaker_route";
        // Raising switches to the speaker from the earpiece route and reports that it was forced.
        assertEquals(Map.of("route", "earpiece", "speaker", "forced true"), dart.success(ch, "raise", null));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.getCommunicationDevice().getType());
        save.run();
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
        // The user moved the volume from 7 to 5, so the restore keeps 5 but still returns to the
        // earpiece.
        assertEquals(Map.of("restored", "no, changed by the user (7->5)"), dart.success(ch, "restore", null));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.getCommunicationDevice().getType());
        shadowOf(audio).setAvailableCommunicationDevices(List.of(earpiece, speaker, device(AudioDeviceInfo.TYPE_WIRED_HEADSET)));
        // With a wired headset available, raise keeps the earpiece route and does not force the
        // speaker.
        assertEquals("a headset keeps its route", Map.of("route", "earpiece"), dart.success(ch, "raise", null));
        // Below API 30 the speaker is forced through speakerphone mode instead, which stays on
        // afterwards.
        assertEquals(Map.of("route", "earpiece", "speaker", "forced"), belowApi(30, () -> dart.success(ch, "raise", null)));
        assertTrue(audio.isSpeakerphoneOn());
    }
}
