/*
 * Runs each numbered case of app.effects.DispatchRunnable on a target built for it, then checks
 * the effect under Robolectric. The field log collects, in order, whatever callbacks, listeners
 * and proxies record, so each test asserts on the exact sequence. Most cases go through the run
 * helper with an integer id. The watchdog, lifecycle-observer and replay-capture tests use other
 * constructors or run a case more than once to show what happens on repeat or null input.
 */
package app.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.*;
import androidx.core.app.FrameMetricsAggregator;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.cloudwebrtc.webrtc.record.FrameCapturer;
import io.sentry.IScopes;
import io.sentry.SentryOptions;
import io.sentry.android.core.*;
import io.sentry.android.core.anr.AnrProfilingIntegration;
import io.sentry.android.replay.ReplayCache;
import io.sentry.android.replay.capture.d_2;
import io.sentry.ndk.NativeScope;
import io.sentry.protocol.SentryId;
import io.sentry.util.LazyEvaluator;
import java.io.*;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.webrtc.VideoTrack;

/** Each case of app.effects.DispatchRunnable, run on a target made for it. */
@RunWith(RobolectricTestRunner.class)
public class EffectsDispatchRunnableTest {
    /**
     * In-order record of everything the targets' callbacks report; JUnit builds a new list for
     * each test.
     */
    private final List<Object> log = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a DispatchRunnable for the target and id and runs it at once on the test thread.
     */
    private static void run(Object target, int id) {
        new DispatchRunnable(target, id).run();
    }

    @Test
    public void case1RunsThePostedStep() {
        run(new X2.o_2(() -> log.add("step")), 1);
        assertEquals(List.of("step"), log);
    }

    @Test
    public void case2DeliversTheWrappedValue() {
        run(new X2.r_2(log::add, "value"), 2);
        // Case 2 passes the given value along wrapped, so the callback receives a wrapper whose
        // value field holds it.
        assertEquals("value", ((X2.s_2) log.get(0)).value);
    }

    @Test
    public void case3DrainsTheQueueUntilAFailureIsSet() {
        X6.e_2 queue = new X6.e_2();
        queue.f.add(new Y6.e_2(() -> log.add(1)));
        // The second item sets the queue's failure field l, which is what stops the drain.
        queue.f.add(new Y6.e_2(() -> queue.l = new IllegalStateException()));
        queue.f.add(new Y6.e_2(() -> log.add(3)));
        run(queue, 3);
        assertEquals(List.of(1), log);
        // The first item runs and the second sets the failure. The third never runs and stays
        // queued, so items leave the queue as they are taken.
        assertEquals(1, queue.f.size());
    }

    @Test
    public void case4HandsTheSavedStateOverOnce() {
        Bundle saved = new Bundle();
        Y.y_2 owner = new Y.y_2(new Y.a0(), saved);
        run(owner, 4);
        assertSame(saved, owner.k0.z.restored);
        // The saved bundle reaches the restorer, and y is null afterward.
        assertNull(owner.y);
    }

    @Test
    public void case5SendsPauseThenStop() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.A.a((source, event) -> log.add(event));
        // Both flags are cleared first so the run starts from a state where pause and stop are
        // still due.
        owner.x = owner.y = false;
        run(owner, 5);
        // Pause is dispatched before stop, and y is set afterward.
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), log);
        assertTrue(owner.y);
    }

    @Test
    public void case6TakesTheCapturerOffItsTrack() {
        VideoTrack track = new VideoTrack("camera");
        run(new FrameCapturer(track), 6);
        assertTrue(track.getSinks().isEmpty());
    }

    @Test
    public void case7EndsTheEventStream() {
        run((io.flutter.plugin.common.EventChannel.EventSink) () -> log.add("end"), 7);
        assertEquals(List.of("end"), log);
    }

    @Test
    public void case8RunsThePendingRunnableOnce() {
        f.g holder = new f.g();
        holder.n = () -> log.add("pending");
        run(holder, 8);
        // Run twice but logged once, so the pending runnable is dropped after its first run.
        run(holder, 8);
        assertEquals(List.of("pending"), log);
    }

    @Test
    public void case9RunsTheWaitingCallbacks() {
        f.k owner = new f.k();
        owner.waiting.addAll(List.of(() -> log.add(1), () -> log.add(2)));
        run(owner, 9);
        assertEquals(List.of(1, 2), log);
        // Callbacks run in list order, and the list is emptied.
        assertTrue(owner.waiting.isEmpty());
    }

    @Test
    public void case10RunsThePendingUpdate() {
        f3.i_2 owner = new f3.i_2();
        owner.pending = () -> log.add("update");
        run(owner, 10);
        assertEquals(List.of("update"), log);
    }

    @Test
    public void case11UnregistersTheNoisyReceiver() {
        H0.n_2 manager = new H0.n_2(context, new h0.a_2.Player());
        context.registerReceiver(manager.x, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), Context.RECEIVER_EXPORTED);
        run(manager, 11);
        // None of the remaining registered receivers is the manager's receiver.
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().forEach(r -> assertNotSame(manager.x, r.broadcastReceiver));
    }

    @Test
    public void case12PausesThePlayerOnlyWhileRegistered() {
        h0.a_2.Player player = new h0.a_2.Player();
        H0.n_2 manager = new H0.n_2(context, player);
        run(manager.x, 12);
        // While i is false, case 12 leaves the player untouched.
        assertTrue(player.playWhenReady);
        manager.i = true;
        run(manager.x, 12);
        // Once registered, case 12 pauses the player with change reason 3.
        assertEquals(List.of(false, 3), List.of(player.playWhenReady, player.changeReason));
    }

    @Test
    public void case13AnswersTheActiveNetworkTypes() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network is given Wi-Fi transport with internet capability.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        run(new h7.a_2(new A0.r_2(manager), log::add), 13);
        // The callback receives one list holding only "wifi".
        assertEquals(List.of(List.of("wifi")), log);
    }

    @Test
    public void case14StopsOverlayUse() {
        io.flutter.plugin.platform.s_2 views = new io.flutter.plugin.platform.s_2();
        views.overlaysInUse = true;
        run(views, 14);
        assertFalse(views.overlaysInUse);
    }

    @Test
    public void case15DeletesTheStaleDirectory() throws IOException {
        File stale = new File(context.getCacheDir(), "stale");
        // A nested sub/event directory makes sure deletion covers non-empty subdirectories.
        Files.createDirectories(new File(stale, "sub/event").toPath());
        run(stale, 15);
        assertFalse(stale.exists());
    }

    @Test
    public void case16RecordsTheWatchdogTick() {
        io.sentry.android.core.a_2 watchdog = new io.sentry.android.core.a_2();
        watchdog.D.set(true);
        // The watchdog case uses a two-argument constructor instead of an id.
        new DispatchRunnable(watchdog, new com.google.gson.internal.a_2()).run();
        // Robolectric's clock does not move unless advanced, so the recorded tick equals
        // uptimeMillis exactly. The D flag is cleared.
        assertEquals(SystemClock.uptimeMillis(), watchdog.C);
        assertFalse(watchdog.D.get());
    }

    @Test
    public void case17RemovesTheFrameListenerFromLiveWindows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameMetricsAggregator aggregator = new FrameMetricsAggregator();
        activity.getWindow().addOnFrameMetricsAvailableListener(aggregator.a.d, new Handler(Looper.getMainLooper()));
        // One reference points to a live activity and one is already cleared.
        aggregator.a.c.addAll(List.of(new WeakReference<>(activity), new WeakReference<>(null)));
        run(new n.H0_2(new LazyEvaluator<>(() -> aggregator)), 17);
        // The list drops from two references to one.
        assertEquals(1, aggregator.a.c.size());
        // Removing the listener again throws, which shows case 17 already removed it from the live
        // window.
        assertThrows(IllegalArgumentException.class, () -> activity.getWindow().removeOnFrameMetricsAvailableListener(aggregator.a.d));
    }

    @Test
    public void case18EndsTheProfileAsTimedOut() {
        i_2 profiler = new i_2();
        profiler.running = true;
        run(profiler, 18);
        // The profiler stops and is marked as timed out.
        assertEquals(List.of(false, true), List.of(profiler.running, profiler.timedOut));
    }

    @Test
    public void case19FinishesTheProfileOfNoTransaction() {
        v_2 hook = new v_2();
        hook.lastTransaction = "old";
        run(hook, 19);
        // One finish is counted, with no transaction and the timed-out flag set.
        assertEquals(Arrays.asList(1, null, true), Arrays.asList(hook.finished, hook.lastTransaction, hook.lastTimedOut));
    }

    @Test
    public void case20RemovesTheObserverFromTheProcessLifecycle() {
        G_2 observer = new G_2();
        // The observer is attached to the shared process lifecycle, which is then moved to
        // stopped.
        ProcessLifecycleOwner.D.A.a(observer);
        ProcessLifecycleOwner.D.A.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        new DispatchRunnable(H_2.z, observer).run();
        // A null observer is also accepted without throwing.
        new DispatchRunnable(H_2.z, (G_2) null).run();
        ProcessLifecycleOwner.D.A.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // y becomes TRUE once the lifecycle starts again.
        assertEquals(Boolean.TRUE, H_2.z.y);
        // H_2.z is shared static state, so it is reset for later tests.
        H_2.z.y = null;
    }

    private IScopes scopes() {
        SentryOptions options = new SentryOptions();
        options.setReplayController(() -> log.add("replay"));
        options.setContinuousProfiler(terminating -> log.add("profiler " + terminating));
        // Answers getOptions with the options above, and records the name of every other IScopes
        // call.
        return (IScopes) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IScopes.class},
            (proxy, method, args) -> {
                if (method.getName().equals("getOptions")) return options;
                log.add(method.getName());
                return null;
            });
    }

    @Test
    public void case21EndsTheSessionOnlyWhenTracked() {
        run(new d0_2(scopes(), true), 21);
        run(new d0_2(scopes(), false), 21);
        // Only the tracked run calls endSession. Both runs then stop replay and stop the profiler
        // with false.
        assertEquals(List.of("endSession", "replay", "profiler false", "replay", "profiler false"), log);
    }

    @Test
    public void case22FinishesAChunkUnderTheLock() {
        m0_2 profiler = new m0_2();
        profiler.running = true;
        run(profiler, 22);
        assertEquals(1, profiler.chunksFinished);
        // One chunk is finished and the lock is released afterward.
        assertFalse(profiler.M.isLocked());
    }

    @Test
    public void case23TimesOutThePendingPerfettoResult() {
        o0_2 profiler = new o0_2((level, message, error) -> log.add(level + " " + message), log::add);
        profiler.g = result -> log.add("result " + result);
        run(profiler, 23);
        // The timeout logs a warning, passes null to the waiting result, and then records the
        // not-recorded marker.
        assertEquals(List.of("WARNING Timed out waiting for Perfetto profiling result.", "result null", io.sentry.profiling.c_2.NOT_RECORDED), log);
        // The pending result callback is replaced once it has been answered.
        assertTrue(profiler.g instanceof com.google.mediapipe.tasks.core.d_2);
    }

    @Test
    public void case24HandsTheNodeChainBackReversed() {
        P owner = new P();
        v0_2 free = new v0_2(), first = new v0_2(), second = new v0_2();
        owner.i_3 = free;
        E2.f_2 pool = new E2.f_2(owner);
        first.c = second;
        pool.d = first;
        pool.e = "entry";
        pool.a = pool.b = 3;
        // The pool's chain is first to second; the owner's list starts at free.
        run(new w0_2(pool), 24);
        // The chain is pushed back one node at a time, so second ends up at the head, then first,
        // then free.
        assertEquals(List.of(second, first, free), List.of(owner.i_3, second.c, first.c));
        // The pool's head, entry and both counters are reset.
        assertEquals(Arrays.asList(null, null, 0, 0), Arrays.asList(pool.d, pool.e, pool.a, pool.b));
    }

    @Test
    public void case25RegistersForTheSystemEvents() {
        SystemEventsBreadcrumbsIntegration integration = new SystemEventsBreadcrumbsIntegration(context, List.of(Intent.ACTION_SCREEN_OFF));
        run(integration, 25);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcast delivery is posted to the main looper, so it is idled before the breadcrumbs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Intent.ACTION_SCREEN_OFF), integration.breadcrumbs);
    }

    @Test
    public void case26RecordsTheMainThreadTick() {
        AnrProfilingIntegration integration = new AnrProfilingIntegration();
        run(integration, 26);
        // Case 26 stores the current uptime as the integration's last tick.
        assertEquals(SystemClock.uptimeMillis(), integration.z);
    }

    @Test
    public void case27LoadsTheModulesOnce() {
        io.sentry.internal.modules.e_2 modules = new io.sentry.internal.modules.e_2(new ClassLoader(null) {
            @Override
            public InputStream getResourceAsStream(String name) {
                log.add(name);
                // Every resource request is recorded, and each answer holds one coordinate line.
                return new ByteArrayInputStream("io.sentry:sentry:8.0.0\n".getBytes());
            }
        });
        run(modules, 27);
        // The line is split at its last colon into a group:artifact key and its version.
        assertEquals(Map.of("io.sentry:sentry", "8.0.0"), modules.a());
        // Only one resource read took place, even with a() called after the run, so the loaded map
        // is kept.
        assertEquals(List.of("sentry-external-modules.txt"), log);
    }

    @Test
    public void case28ClearsTheNativeAttachments() {
        NativeScope.nativeAddAttachmentBytes(new byte[]{1}, "log.txt");
        // Case 28 needs no target; it clears the attachments held by the native scope.
        run(null, 28);
        assertTrue(NativeScope.attachments().isEmpty());
    }

    @Test
    public void otherIdsResetTheReplayCapture() {
        // The executor proxy records each submitted task without running it, so the test decides
        // when it runs.
        d_2 capture = new d_2(new SentryOptions(), (ExecutorService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ExecutorService.class}, (proxy, method, args) -> {
                log.add(args[0]);
                return null;
            }));
        ReplayCache cache = new ReplayCache(new File(context.getCacheDir(), "replay"));
        capture.i = cache;
        capture.l.set(5L);
        // A counter, segment timestamp and replay id are set so that case 29 has state to reset.
        capture.e(123L);
        capture.n.b.set(new SentryId());
        run(capture, 29);
        // The cache is closed, the counter goes back to 0, the segment timestamp is null, and the
        // id is EMPTY_ID.
        assertTrue(cache.isClosed());
        assertEquals(Arrays.asList(0L, null, SentryId.EMPTY_ID), Arrays.asList(capture.l.get(), capture.getSegmentTimestamp(), capture.n.b.get()));
        // The change of id is followed up once, on the executor, which writes the id to the replay's cache.
        run(capture, 30);
        // The cache is swapped before the submitted task runs, which shows that the task writes to
        // the cache current at run time.
        capture.i = new ReplayCache(new File(context.getCacheDir(), "next"));
        ((Runnable) log.get(0)).run();
        // Only one task was submitted, and it wrote the empty id as replay.id.
        assertEquals(List.of(1, SentryId.EMPTY_ID.toString()), List.of(log.size(), capture.i.getSegmentValue("replay.id")));
    }
}
