/*
 * Runs replay, TLS pinning, GL texture, DataStore, prompt and encoder helpers under Robolectric.
 * Most cases are driven through DrawTask or LazyTask objects, whose trailing number picks the
 * behaviour that invoke performs. Each test builds its own inputs and asserts on the returned
 * value or on the state the call leaves behind. The temporary folder rule gives each test a fresh
 * root for cache and video files. sneakyThrow lets a supplier lambda raise a checked exception
 * that its functional type does not declare.
 */
package app.replay;

import static org.junit.Assert.*;

import android.graphics.*;
import android.media.*;
import connection.RemoteConnection;
import datastore.FileRegistry;
import androidx.window.core.Version;
import io.sentry.SentryOptions;
import io.sentry.SentryReplayEvent;
import io.sentry.android.replay.*;
import io.sentry.android.replay.capture.d_2;
import io.sentry.android.replay.screenshot.c_2;
import io.sentry.android.replay.video.a_2;
import java.io.*;
import java.math.BigInteger;
import java.net.URL;
import java.nio.FloatBuffer;
import java.security.cert.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.SSLPeerUnverifiedException;
import media.EncoderSetup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.otaliastudios.opengl.program.GlTextureProgram;
import prompts.*;
import promptviews.PromptContent;
import render.BitmapHolder;
import com.otaliastudios.opengl.draw.Gl2dDrawable;
import storage.FileProducer;
import com.otaliastudios.opengl.texture.GlTexture;

@RunWith(RobolectricTestRunner.class)
public class ReplayTasksTest {
    /**
     * JUnit creates this directory before each test and deletes it afterwards, so
     * replay.properties and replay.mp4 never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // An EC certificate authority "ca" and a leaf "h" that it signed, with the sha256 pin of the leaf's key.
    private static final String CA = "MIIBcTCCARegAwIBAgIUEoiibXKcwY2/UQekztF6xY88AH8wCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCY2EwIBcNMjYxMjE2MjExNjIxWhgPMjEyNjExMjIyMTE2MjFaMA0xCzAJBgNVBAMMAmNhMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE2fUKWU6Fw79LpSkww1fr4QhGjIez4hjMy3um9fp/TkVAUgY6dQBQ3MHlfD061FUFH01VbdcCIHLquXv5sCH1P6NTMFEwHQYDVR0OBBYEFOfZyRx3uAUSn8iFrM/1qGIgeTL9MB8GA1UdIwQYMBaAFOfZyRx3uAUSn8iFrM/1qGIgeTL9MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAPWfZDDvG6+x/6wScHo2YZck1jh2zJi5yl/aXORwZnqsAiAfRiiFXH5nBzAcMWZe+roUMNPlo+kWFJWRme4QY/MSUg==";
    private static final String LEAF = "MIIBFDCBvAIUQ4Rdf1hcSsTYgv5pNgWbvNaIMXcwCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCY2EwIBcNMjYxMjE2MjExNjIxWhgPMjEyNjExMjIyMTE2MjFaMAwxCjAIBgNVBAMMAWgwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARSaC0JkmdHBKXaFbPNG7rHgeTYf+V8B4vmG0xaB98aXIySKK/YLZch6ebx1cbHPM0c8otZMhD2sVruA6LKh+cgMAoGCCqGSM49BAMCA0cAMEQCIHv73GPIhsDrWWXi7mdekVAAKLTARcibIANrJ4XU4jf4AiAFAwVR0XHBshAceVgCKjAGjMWL7+MjBT4sHuOaQvNKQg==";
    /**
     * The pin is the hash name, a slash, then the base64 digest of a key. Only the leaf's key
     * matches it, which is why a chain holding just the CA is rejected below.
     */
    private static final String LEAF_PIN = "sha256/N4L6aY7S7+LyD8I7H6qvw4gh/HAYQjUPYLE3/0QR75E=";

    /**
     * Decodes the base64 DER text and parses it with the platform X.509 factory. The cast holds
     * because that factory returns X509Certificate objects.
     */
    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * The generic throws clause lets the compiler infer an unchecked E at each call site, so a
     * checked SSLPeerUnverifiedException can leave a lambda. The Object return type lets the call
     * serve as a supplier body.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> Object sneakyThrow(Throwable e) throws E {
        // Generics are erased, so the cast does nothing at run time and the original exception is
        // thrown unchanged.
        throw (E) e;
    }

    @Test
    public void pinCheckUsesTheCleanedChainOfTheHandshake() throws Exception {
        X509Certificate ca = cert(CA);
        X509Certificate leaf = cert(LEAF);
        // The null second argument means this policy has no chain cleaner. The handshake form
        // further down is expected to fail with NullPointerException when given this policy.
        PinningPolicy pinned = new PinningPolicy(Map.of("*.example.com", List.of(LEAF_PIN)), null);
        pinned.check("api.example.com", List.<Certificate>of(leaf));
        // The host matches the wildcard pattern, but the CA's key digest differs from LEAF_PIN, so
        // the check is refused.
        assertThrows(SSLPeerUnverifiedException.class, () -> pinned.check("api.example.com", List.<Certificate>of(ca)));

        // The cleaner keeps the chain that signs the leaf, in order, and drops the rest.
        PinningPolicy cleaning = new PinningPolicy(Map.of(), new ChainCleaner(List.of()));
        // Case 0 cleans a raw list for host h: leaf, leaf, ca becomes leaf, ca, with the duplicate
        // dropped and the leaf kept first.
        assertEquals(List.of(leaf, ca), new DrawTask(cleaning, List.of(leaf, leaf, ca), "h", 0).invoke());
        // The handshake gets its peer chain from a supplier that returns the same duplicated list,
        // so case 1 must do the same cleaning.
        TlsHandshake handshake = new TlsHandshake("TLSv1.3", () -> List.of(leaf, leaf, ca));
        ServerAddress address = new ServerAddress(new URL("https://h/"));
        // Case 1 reads the chain from the handshake and the host from the address, and gives the
        // same result as case 0.
        assertEquals(List.of(leaf, ca), new DrawTask(cleaning, handshake, address, 1).invoke());
        assertThrows(NullPointerException.class, () -> new DrawTask(pinned, handshake, address, 1).invoke());

        RemoteConnection connection = new RemoteConnection("api.example.com");
        // With no handshake set, the pin check throws. Once the handshake is assigned it passes,
        // because its chain contains the pinned leaf.
        assertThrows(NullPointerException.class, () -> connection.checkPins(pinned));
        connection.handshake = handshake;
        connection.checkPins(pinned);
    }

    @Test
    public void peerCertificatesAreAListOrEmptyWhenThePeerIsUnverified() {
        // Case 0 returns the list it was given. The supplier form turns an unverified peer into an
        // empty list, while any other exception reaches the caller.
        assertEquals(List.of("a"), new LazyTask(List.of("a"), 0).invoke());
        assertEquals(List.of(), new LazyTask(() -> sneakyThrow(new SSLPeerUnverifiedException("none"))).invoke());
        assertThrows(IllegalStateException.class, () -> new LazyTask(() -> sneakyThrow(new IllegalStateException())).invoke());
    }

    @Test
    public void texturedShapeDrawRecomputesTextureCoordinatesForANewDrawable() {
        GlTexture texture = new GlTexture(0x84C0, 0x0DE1, 3);
        GlTextureProgram program = new GlTextureProgram(1, texture, "aPosition", "uMVPMatrix", "aTextureCoord", "uTexMatrix");
        float[] identity = new float[16];
        android.opengl.Matrix.setIdentityM(identity, 0);
        Gl2dDrawable rect = Gl2dDrawable.fullRect();
        program.draw(rect, identity);
        assertEquals(new RectF(-1f, 1f, 1f, -1f), program.drawableBounds);
        // Each vertex maps to (x minus left) over width and (y minus bottom) over height. So
        // (-1,-1) gives 0,0 and (1,1) gives 1,1.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1}, coords(program.textureCoords), 0f);
        assertSame(rect, program.lastDrawable);
        // Drawing must rewind the vertex buffer to 0 and unbind the texture, so the next draw
        // starts from the first vertex.
        assertEquals(0, rect.vertices.position());
        assertFalse(texture.bound);

        // The kite spans x from 0 to 2 and y from 0 to 4. Point (1,4) maps to 0.5,1 and point
        // (0,2) maps to 0,0.5, which shows the coordinates were recomputed for the new drawable
        // instead of reused.
        Gl2dDrawable kite = new Gl2dDrawable(2, new float[]{0, 0, 2, 0, 1, 4, 2, 4, 0, 2});
        program.draw(kite, identity);
        assertArrayEquals(new float[]{0, 0, 1, 0, 0.5f, 1, 1, 1, 0, 0.5f}, coords(program.textureCoords), 0f);
    }

    /**
     * Reading through a duplicate copies every float up to the limit and leaves the program's own
     * buffer position untouched.
     */
    private static float[] coords(FloatBuffer buffer) {
        float[] values = new float[buffer.limit()];
        buffer.duplicate().get(values);
        return values;
    }

    @Test
    public void replaySegmentValuesArePersistedToTheCache() {
        d_2 strategy = new d_2(new SentryOptions(), Executors.newSingleThreadExecutor());
        // This first call has no cache attached yet and must finish without error. After the cache
        // is set, cases 3, 4 and 5 write segment.id, replay.type and replay.flushed. A null value
        // is stored as the text null.
        new DrawTask(null, 4, strategy, 3).invoke();
        ReplayCache cache = new ReplayCache(tmp.getRoot());
        strategy.i = cache;
        new DrawTask(null, 4, strategy, 3).invoke();
        new DrawTask(null, SentryReplayEvent.ReplayType.BUFFER, strategy, 4).invoke();
        new DrawTask(null, null, strategy, 5).invoke();
        assertEquals(List.of("4", "BUFFER", "null"),
            List.of(cache.getSegmentValue("segment.id"), cache.getSegmentValue("replay.type"), cache.getSegmentValue("replay.flushed")));
        assertTrue(new File(tmp.getRoot(), "replay.properties").isFile());
    }

    @Test
    public void versionsOrderByTheirPackedNumber() {
        // The major version sits at bit 64 and above, the minor in bits 32 to 63 and the patch
        // below that. So 1.2.3 packs to 2^64 + 2·2^32 + 3.
        assertEquals(BigInteger.ONE.shiftLeft(64).add(BigInteger.valueOf((2L << 32) + 3)), new LazyTask(new Version(1, 2, 3, ""), 3).invoke());
        // Minor 2 sorts before minor 10 because the packed numbers are compared, not the text.
        assertTrue(new Version(1, 2, 3, "").compareTo(new Version(1, 10, 0, "")) < 0);
        assertTrue(new Version(2, 0, 0, "").compareTo(new Version(1, 99, 99, "")) > 0);
    }

    @Test
    public void dataStoreFilesAreClaimedReleasedAndMustBePreferencesFiles() {
        File file = new File(tmp.getRoot(), "settings.preferences_pb");
        // A claim returns a release callback. While the claim is held, a second claim of the same
        // path throws.
        kotlin.jvm.functions.Function0<Object> release = FileRegistry.claim(file);
        assertThrows(IllegalStateException.class, () -> FileRegistry.claim(file));
        release.invoke();
        // Release removes the absolute path from the registry, so the same file can be claimed
        // again and released at once.
        assertFalse(FileRegistry.activePaths.contains(file.getAbsolutePath()));
        FileRegistry.claim(file).invoke();

        FileProducer good = () -> new File("settings.preferences_pb");
        // Case 5 resolves the produced file to an absolute path and requires the preferences_pb
        // extension. A json file fails with the exact message asserted below.
        assertEquals(new File("settings.preferences_pb").getAbsoluteFile(), new LazyTask(good, 5).invoke());
        FileProducer wrong = () -> new File("settings.json");
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> new LazyTask(wrong, 5).invoke());
        assertEquals("File extension for file: settings.json does not match required extension for Preferences file: preferences_pb", error.getMessage());
    }

    @Test
    public void promptsAndReplayFlagsGetTheirValues() {
        List<Boolean> answers = new ArrayList<>();
        // Case 6 hands false to the confirm callback. Case 7 is checked through r_2's z field.
        // Cases 11 and 12 return content carrying the given title.
        new LazyTask(new ConfirmState(answer -> answers.add(answer)), 6).invoke();
        assertEquals(List.of(false), answers);
        r_2 replay = new r_2();
        new LazyTask(replay, 7).invoke();
        assertTrue(replay.z.get());
        assertEquals("Rate us", ((PromptContent) new LazyTask(new PromptState("Rate us"), 11).invoke()).content);
        assertEquals("Pick one", ((PromptContent) new LazyTask(new ChoiceState("Pick one", List.of("a")), 12).invoke()).content);
    }

    @Test
    public void screenshotMatrixAndCanvasAreMadeForTheRecording() {
        float[] values = new float[9];
        // The x and y scales of the prescaled matrix equal the last two config values, 0.5 and
        // 0.25.
        Matrix matrix = new c_2(new ScreenshotRecorderConfig(540, 960, 0.5f, 0.25f)).getPrescaledMatrix();
        matrix.getValues(values);
        assertEquals(List.of(0.5f, 0.25f), List.of(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]));
        // The holder's canvas has the same 4 by 3 size given to the holder.
        BitmapHolder holder = new BitmapHolder(4, 3);
        assertEquals(List.of(4, 3), List.of(holder.getCanvas().getWidth(), holder.getCanvas().getHeight()));
    }

    @Test
    public void encoderFormatCarriesTheReplayVideoSettings() throws Exception {
        a_2 config = new a_2(tmp.newFile("replay.mp4"), 540, 960, 2f, 100_000, MediaFormat.MIMETYPE_VIDEO_AVC);
        // Width, height, bitrate and frame rate come from the config. The color format and an
        // i-frame interval of 6 are expected whatever the config says.
        MediaFormat format = new EncoderSetup(config, new SentryOptions(), MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)).getMediaFormat();
        assertEquals(List.of(540, 960, 0x7F000789, 100_000, 6), List.of(format.getInteger("width"), format.getInteger("height"),
            format.getInteger("color-format"), format.getInteger("bitrate"), format.getInteger("i-frame-interval")));
        assertEquals(2f, format.getFloat("frame-rate"), 0f);
    }
}
