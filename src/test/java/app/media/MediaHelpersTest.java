/*
 * Checks the audio helpers the media jobs use, then MediaChannelHandler, a single class whose
 * integer kind, given with a target at construction, chooses what its methods construct, g, a, b,
 * evaluate and run do. Each test builds a handler from a target and a kind, calls the one method
 * that kind answers, and asserts on the state of the target or the Sentry scope afterwards.
 * Robolectric supplies the activity, content resolver and toasts that the feedback form needs.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.Button;
import androidx.activity.result.ActivityResult;
import io.sentry.*;
import io.sentry.android.core.A0_2;
import io.sentry.android.core.FeedbackShakeIntegration;
import io.sentry.protocol.SentryId;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/** The helpers the media jobs rest on (media.md 1.B), and the library lambdas merged into MediaChannelHandler (1.C). */
@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {
    @Test
    public void resamplerStreamsAcrossUnevenChunksAndTheRingKeepsWhatFits() {
        // The ratio 44100 / 48000 = 0.91875 is how far the input position moves for each output
        // sample, which is why the loop below checks sample k against the sine at k * 0.91875.
        Resampler resampler = new Resampler(44100, 48000);
        short[] in = new short[4410];
        for (int i = 0; i < in.length; i++) in[i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
        List<Short> out = new ArrayList<>();
        // Chunk sizes follow n = n * 3 % 700 + 1, giving 1, 4, 13, 40, 121, 364, 394, 484, 54 and
        // so on, so chunk edges fall at uneven points and the resampler has to carry its position
        // and context across calls.
        for (int at = 0, n = 1; at < in.length; at += n, n = n * 3 % 700 + 1) {
            // Each slice is 5 samples longer than the count passed, and copyOfRange pads the final
            // slice with zeros, so the test fails if resample reads past its count argument.
            for (short s : resampler.resample(Arrays.copyOfRange(in, at, at + n + 5), Math.min(n, in.length - at))) out.add(s);
        }
        // Output sample k lies at input position k * 44100 / 48000; the last two inputs stay as context.
        assertEquals(4798, out.size());
        // Starts at k = 2 because the first outputs still lean on the initial context rather than
        // on real input; a tolerance of 2 allows for rounding to short.
        for (int k = 2; k < out.size(); k++) assertEquals(10000 * Math.sin(2 * Math.PI * 440 * k * 0.91875 / 44100), out.get(k), 2);
        // With equal rates resample returns exactly count samples, here the first 2 of 3.
        assertArrayEquals(new short[]{1, 2}, new Resampler(8000, 8000).resample(new short[]{1, 2, 3}, 2));

        AudioRingBuffer ring = new AudioRingBuffer();
        // write returns how many samples it accepted; 47990 plus the 10 accepted next shows a
        // capacity of 48000.
        assertEquals(47990, ring.write(new short[47990], 0, 47990));
        assertEquals(10, ring.write(new short[20], 0, 20));
        // Frees 15 slots by moving the read side directly, so the next write has to wrap from the
        // end of the array back to index 0.
        ring.readIndex = 15;
        ring.size -= 15;
        // Copies 3 samples starting at offset 1, so 7, 8 and 9 go to indices 0, 1 and 2 after the
        // wrap.
        assertEquals(3, ring.write(new short[]{0, 7, 8, 9}, 1, 3));
        assertEquals("wraps at the end", 9, ring.samples[2]);
    }

    /**
     * Its field initializer only runs inside the constructor, so a null made shows that an
     * instance was created without that constructor running.
     */
    private static final class Throws {
        String made = "yes";

        Throws() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void gsonConstructorsAndActivityResults() throws Exception {
        // Kind 8 invokes the given no-argument Constructor.
        assertEquals(new ArrayList<>(), new MediaChannelHandler(ArrayList.class.getDeclaredConstructor(), 8).construct());
        try {
            // The constructor's exception comes back as a RuntimeException naming the constructor,
            // with the constructor's own IllegalStateException as the cause.
            new MediaChannelHandler(Throws.class.getDeclaredConstructor(), 8).construct();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Failed to invoke constructor 'app.media.MediaHelpersTest$Throws()' with no args", e.getMessage());
            assertEquals("boom", e.getCause().getMessage());
        }
        // Kind 9 takes a Class and gets an instance while skipping its throwing constructor.
        assertNull("made without its constructor", ((Throws) new MediaChannelHandler(Throws.class, 9).construct()).made);
        AtomicReference<Object> result = new AtomicReference<>();
        ActivityResult picked = new ActivityResult(Activity.RESULT_OK, null);
        // Kind 12 forwards the ActivityResult it is given, as the same object, to the callback
        // held by O.a0.
        new MediaChannelHandler(new O.a0(r -> { result.set(r); return null; }), 12).g(picked);
        assertSame(picked, result.get());
    }

    @Test
    public void sentryFeedbackScreenshotAndShake() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SentryOptions options = new SentryOptions();
        // 100 bytes is the limit, so the 500-byte cursor entry below is too large to attach.
        options.setMaxAttachmentSize(100);
        A0_2 form = new A0_2(activity);
        Button add = new Button(activity);
        MediaChannelHandler picker = new MediaChannelHandler(new io.sentry.android.core.e_2(form, options, add), 0);
        Uri big = Uri.parse("content://shots/1");
        shadowOf(activity.getContentResolver()).setCursor(big, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return column.equals("_size") ? 0 : -1; }
            @Override public boolean isNull(int column) { return false; }
            @Override public long getLong(int column) { return 500; }
            @Override public void close() { }
        });
        // An oversized pick leaves form.D unset and shows the form.z.v text as a toast.
        picker.g(big);
        assertEquals(form.z.v, ShadowToast.getTextOfLatestToast());
        assertNull(form.D);
        Uri unknownSize = Uri.parse("content://shots/2");
        // No cursor is registered for this URI, so its size is unknown, and the pick is accepted
        // and the add button relabelled.
        picker.g(unknownSize);
        assertSame(unknownSize, form.D);
        assertEquals(form.z.u, add.getText().toString());

        // The shake integration needs options and a resumed activity before kind 0 can open its
        // dialog.
        FeedbackShakeIntegration shake = new FeedbackShakeIntegration();
        shake.register(options);
        shake.onActivityResumed(activity);
        new MediaChannelHandler(shake, 0).a();
        A0_2 opened = shake.getDialog();
        assertTrue(opened.isShowing());
        // A second trigger while the dialog is showing keeps the same dialog rather than opening
        // another.
        new MediaChannelHandler(shake, 0).a();
        assertSame("one form at a time", opened, shake.getDialog());
    }

    /**
     * Runs the handler against the scope and returns that same scope so the caller can assert on
     * it or chain calls.
     */
    private static Scope run(Object target, int kind, Scope scope) {
        new MediaChannelHandler(target, kind).run(scope);
        return scope;
    }

    @Test
    public void sentrySpansQueuesAndScopes() throws Exception {
        q1_2 tracer = new q1_2();
        List<Object> collected = new ArrayList<>();
        tracer.q = collected::add;
        s1_2 child = new s1_2();
        tracer.c.add(child);
        tracer.r.B = 3000L;
        tracer.r.A = true;
        MediaChannelHandler finished = new MediaChannelHandler(tracer, 0);
        // b hands the child to the collector in tracer.q at once; with r.B at 3000 and r.A set,
        // nothing is scheduled while the child is unfinished.
        finished.b(child);
        assertEquals(List.of(child), collected);
        assertEquals("waits for its children", 0, tracer.idleFinishesScheduled);
        child.finish(1L);
        finished.b(child);
        assertEquals(1, tracer.idleFinishesScheduled);
        // Clearing r.B and setting f.a changes the path so that b records f.b as the finished
        // status instead of scheduling.
        tracer.r.B = null;
        tracer.f.a = true;
        tracer.f.b = "ok";
        finished.b(child);
        assertEquals("ok", tracer.finishedStatus);

        SentryOptions options = new SentryOptions();
        Object value = new W0_2();
        // Kind 20 evaluates to its target unchanged.
        assertSame(value, new MediaChannelHandler(value, 20).evaluate());
        assertSame(options.getSerializer(), new MediaChannelHandler(new io.sentry.cache.a_2(options), 25).evaluate());
        assertEquals(true, new MediaChannelHandler((ILogger) (l, m, t) -> { }, 0).evaluate());
        io.sentry.cache.PersistingScopeObserver observer = new io.sentry.cache.PersistingScopeObserver(options);
        assertTrue(new MediaChannelHandler(observer, 26).evaluate() instanceof io.sentry.cache.tape.b_2);
        // The first kind-26 evaluation ran with no cache directory set and got a tape.b_2; from
        // here on a directory holding a damaged breadcrumbs file is used.
        File cache = Files.createTempDirectory("sentry").toFile();
        options.setCacheDirPath(cache.getPath());
        new File(cache, ".scope-cache").mkdirs();
        Files.write(new File(cache, ".scope-cache/breadcrumbs.json").toPath(), "damaged".getBytes());
        // The unreadable file yields an empty d_2 instead of an exception.
        assertEquals("made anew", 0, ((io.sentry.cache.tape.d_2) new MediaChannelHandler(observer, 26).evaluate()).size());

        Scope scope = new Scope();
        ITransaction tx = () -> "checkout";
        assertSame(tx, run(tx, 14, scope).getTransaction());
        // Kind 21 leaves an already set transaction in place.
        assertSame("a bound transaction stays", tx, run(new io.sentry.android.core.internal.gestures.g(() -> "tap"), 21, scope).getTransaction());
        ITransaction[] slot = new ITransaction[1];
        // Kind 22 copies the scope's current transaction into the single-element array.
        run(slot, 22, scope);
        assertSame(tx, slot[0]);
        AtomicReference<Object> current = new AtomicReference<>();
        assertSame(run(current, 16, scope), current.get());
        AtomicBoolean hasSession = new AtomicBoolean(true);
        // The scope has no session yet, so kind 18 sets the flag to false.
        run(hasSession, 18, scope);
        assertFalse(hasSession.get());
        scope.setSession(new Session(new Date(1234)));
        io.sentry.android.core.d0_2 watcher = new io.sentry.android.core.d0_2(null, true);
        run(watcher, 17, scope);
        // Kind 17 stores the session's start time, 1234 ms, in watcher.i.
        assertEquals(1234, watcher.i.get());
        scope.addBreadcrumb("opened");
        Ref.ObjectRef<Object> crumbs = new Ref.ObjectRef<>();
        // The breadcrumb added after kind 23 has run does not show up in what it captured.
        run(crumbs, 23, scope).addBreadcrumb("later");
        assertEquals(List.of("opened"), crumbs.element);
        Ref.BooleanRef noReplay = new Ref.BooleanRef();
        run(noReplay, 27, scope);
        assertTrue(noReplay.element);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        io.sentry.android.replay.capture.m_2 replay = new io.sentry.android.replay.capture.m_2(options, executor);
        replay.i = new io.sentry.android.replay.ReplayCache(cache);
        SentryId id = new SentryId();
        replay.n.b.set(id);
        scope.setScreen("app.ui.Home");
        run(replay, 24, scope);
        // The executor runs tasks in order on one thread, so waiting for an empty task means the
        // replay work queued by kind 24 has finished.
        executor.submit(() -> { }).get();
        executor.shutdown();
        assertSame(id, scope.getReplayId());
        // Only the last dot-separated part of "app.ui.Home" is stored as the screen at start.
        assertEquals("Home", replay.i.getSegmentValue("replay.screen-at-start"));
        PropagationContext trace = new PropagationContext();
        assertSame(trace, run(trace, 0, scope).getPropagationContext());
    }
}
