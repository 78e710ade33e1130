package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;
import com.cloudwebrtc.webrtc.audio.AudioProcessingAdapter;
import com.garrinia.app.MainActivity;
import io.flutter.plugin.common.MethodCall;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private static final String CH = "social_live/music_player";
    private static final int FRAMES = 441;
    private MainActivity activity;
    private Dart dart;
    private AudioProcessingAdapter mic;
    private final ByteBuffer frame = ByteBuffer.allocateDirect(FRAMES * 4).order(ByteOrder.nativeOrder());

    private void start() {
        activity = Dart.startApp();
        dart = new Dart(activity.getFlutterEngine());
        mic = ((FlutterWebRTCPlugin) activity.getFlutterEngine().getPlugins().get(FlutterWebRTCPlugin.class))
            .getAudioProcessingController().capturePostProcessing;
    }

    /**
     * A 16-bit stereo WAV at 22050 Hz, left i and right i + 100 (so its mono mix is i + 50), and the PCM track that
     * the platform's demuxer finds in it: Robolectric's MediaExtractor parses no file, it serves the tracks registered.
     */
    private File wav(String name, int frames, int pcmEncoding) throws Exception {
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
            .putShort((short) 2).putInt(22050).putInt(22050 * 4).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) wav.putShort((short) i).putShort((short) (i + 100));
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), wav.array());
        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer head = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", head.getInt(24), head.getShort(22));
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, pcmEncoding);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, Arrays.copyOfRange(bytes, 44, bytes.length));
        return file;
    }

    /** One 10 ms microphone frame of constant level through WebRTC's capture processing; what it holds after. */
    private float[] process(float level) {
        for (int i = 0; i < FRAMES; i++) frame.putFloat(i * 4, level);
        mic.process(1, FRAMES, frame);
        float[] out = new float[FRAMES];
        frame.asFloatBuffer().get(out);
        return out;
    }

    private boolean collect(List<Float> music) {
        // The frames come faster than real time, so the queue may run dry between decoded buffers: gaps are skipped.
        for (float sample : process(1000f)) if (sample != 1000f) music.add(sample - 1000f);
        return dart.callsOn(CH).stream().anyMatch(c -> c.method.equals("ended"));
    }

    @Test
    public void playsATrackMixedIntoTheMicrophoneAtTheFrameRateThenEnds() throws Exception {
        start();
        assertEquals("started", dart.success(CH, "start", null));
        process(0f); // WebRTC frames of 441 samples per 10 ms make 44.1 kHz the target rate.
        dart.success(CH, "setVolume", Map.of("gain", 1.0));
        File track = wav("ramp.wav", 4800, 2);
        Map<?, ?> loaded = (Map<?, ?>) dart.success(CH, "load", Map.of("path", track.getPath(), "name", "ramp.wav"));
        assertEquals("ready", loaded.get("status"));
        assertEquals("ramp", loaded.get("title"));
        dart.success(CH, "play", null);

        List<Float> music = new ArrayList<>();
        assertTrue(Dart.waitFor(() -> collect(music) || music.size() > 3000));
        dart.success(CH, "pause", null);
        int sent = dart.callsOn(CH).size();
        assertEquals(1000f, process(1000f)[FRAMES - 1], 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("no progress while paused", sent, dart.callsOn(CH).size());
        dart.success(CH, "play", null);
        assertTrue(Dart.waitFor(() -> collect(music)));

        // Mono at twice the file's rate: sample k is the mix at k / 2, so 4800 frames give 9596 (the last two stay as context).
        assertEquals(9596, music.size());
        for (int k = 2; k < music.size(); k++) assertEquals("sample " + k, k / 2.0 + 50, music.get(k), 1.0);
        List<MethodCall> calls = dart.callsOn(CH);
        assertEquals("progress", calls.get(0).method);
        assertEquals("ended", calls.get(calls.size() - 1).method);
        assertTrue((Long) ((Map<?, ?>) calls.get(calls.size() - 2).arguments).get("positionMs") > 100);
    }

    @Test
    public void checkedPaths() throws Exception {
        start();
        assertEquals(true, dart.success(CH, "monitorAvailable", null));
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call(CH, "seek", null));
        assertEquals(Map.of("status", "failed", "title", "gone"), dart.success(CH, "load", Map.of("path", "/gone.mp3", "name", "gone.mp3")));
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), new byte[]{1, 2, 3});
        assertEquals("unsupported", ((Map<?, ?>) dart.success(CH, "load", Map.of("path", text.getPath(), "name", "notes"))).get("status"));

        // A decoder output the app can't convert is an error towards Dart.
        dart.success(CH, "load", Map.of("path", wav("odd.wav", 441, 100).getPath(), "name", "odd"));
        dart.success(CH, "play", null);
        assertTrue(Dart.waitFor(() -> dart.callsOn(CH).stream().anyMatch(c -> c.method.equals("error") && c.arguments.equals(Map.of("message", "pcm encoding 100")))));

        // The muted voice is silenced; stop takes the processor off the microphone.
        dart.success(CH, "start", null);
        dart.success(CH, "setVoiceMuted", Map.of("muted", true));
        assertEquals(0f, process(1000f)[0], 0f);
        dart.success(CH, "stop", null);
        dart.success(CH, "setVoiceMuted", Map.of("muted", true));
        assertEquals(1000f, process(1000f)[0], 0f);
        activity.getFlutterEngine().getPlugins().b.remove(FlutterWebRTCPlugin.class);
        assertEquals("unavailable", dart.success(CH, "start", null));
    }
}
