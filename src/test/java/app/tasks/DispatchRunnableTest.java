/*
 * Runs DispatchRunnable jobs against many real targets and checks the effect each kind has. A
 * runnable takes a target, payload, extra and integer kind, and run() acts on them according to
 * the kind. Targets include segment loading, event scheduling, view listeners, push registration
 * and delivery, billing queries, audio routing, login responses, recording and video output. The
 * run helper forwards its arguments in constructor order. Reply records each Flutter reply with
 * whether it arrived on the main thread. idleMain drains the main looper so replies posted from
 * other threads arrive before assertions.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.media.*;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.FrameLayout;
import app.async.TaskSource;
import app.audio.*;
import app.billing.*;
import app.channel.*;
import app.collect.ListBuilder;
import app.common.*;
import app.emoji.EmojiLoaderTask;
import app.engine.*;
import app.events.*;
import app.hooks.CompletionHook;
import app.live.MessageLiveData;
import app.login.*;
import app.messaging.*;
import app.observers.ViewListeners;
import app.player.LoadEvent;
import app.push.*;
import app.recorder.*;
import app.routing.AudioRouter;
import app.safety.CrashGuard;
import app.scheduling.EventScheduler;
import app.screen.ScreenSession;
import app.shared.PeriodQueueTracker;
import app.source.PeriodKey;
import app.store.EventStore;
import app.transition.*;
import app.transport.Transport;
import app.ui.*;
import app.webview.WebViewClientProxy;
import com.android.billingclient.api.*;
import com.google.android.gms.internal.play_billing.u0_2;
import errors.ExceptionSink;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.sentry.android.ndk.d_2;
import io.sentry.android.replay.screenshot.i_2;
import io.sentry.ndk.NativeScope;
import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.webrtc.*;
import org.webrtc.audio.JavaAudioDeviceModule;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a fresh test instance per test method, so each test sees its own empty reply
     * list.
     */
    private final Reply reply = new Reply();

    private static void run(Object target, Object payload, Object extra, int kind) {
        new DispatchRunnable(target, payload, extra, kind).run();
    }

    private static Activity activity() {
        // setup() drives the activity to resumed, so its decor view is attached to a window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records the replies to a Flutter call, and whether each came on the main thread. */
    static final class Reply implements MethodChannel.Result {
        final List<Object> replies = new ArrayList<>();

        /**
         * Success is stored as [onMain, result] and error as [onMain, code, message, details], so
         * assertions can also check which thread replied.
         */
        @Override public void success(Object result) { replies.add(Arrays.asList(onMain(), result)); }
        @Override public void error(String code, String message, Object details) { replies.add(Arrays.asList(onMain(), code, message, details)); }
        @Override public void notImplemented() { }

        private static boolean onMain() {
            return Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void segmentLoadIsCachedWithAResult() {
        LoaderState.Controller controller = new LoaderState.Controller(new LoaderState.Registry());
        List<Map<Object, ?>> published = new ArrayList<>();
        controller.addListener(items -> {
            published.add(items);
            return Unit.INSTANCE;
        });
        LoaderState state = new LoaderState(controller);
        SegmentCallback callback = new SegmentCallback(new SegmentCallback.Owner(state));
        LoadRequest request = new LoadRequest("seg-1");
        // This constructor takes an int first. While the request is unfinished only the label is
        // set and nothing is published; once it is finished, the next run publishes {seg-1:
        // bytes}.
        new DispatchRunnable(0, callback, request, "loading").run();
        assertTrue(state.label.equals("loading") && published.isEmpty());
        request.finish("bytes");
        new DispatchRunnable(0, callback, request, "done").run();
        assertEquals(List.of(Map.of("seg-1", "bytes")), published);
    }

    @Test
    public void sinkGetsTheBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        run(new StreamSink(out), new byte[]{1, 2}, null, 1);
        assertArrayEquals(new byte[]{1, 2}, out.toByteArray());
        // The unconnected pipe throws IOException on write; the test passes only if kind 1 keeps
        // that failure from escaping run().
        run(new StreamSink(new PipedOutputStream()), new byte[]{1}, null, 1); // not connected: the write throws
    }

    @Test
    public void eventIsScheduledOnlyOnARegisteredBackend() {
        EventScheduler scheduler = new EventScheduler(new EventStore());
        // "cct" adds metadata to the event, and "broken" throws while scheduling.
        scheduler.backends.register("cct", event -> event.withMetadata(Map.of("backend", "cct")));
        scheduler.backends.register("broken", event -> {
            throw new IllegalStateException("no");
        });
        for (String name : new String[]{"cct", "missing", "broken"}) {
            // Only "cct" ends up with a pending event carrying its metadata and one counted
            // upload; the unregistered and the throwing backend leave nothing pending.
            run(scheduler, new EventContext(name, 0), new BackendEvent("open", new byte[0], 5L, Map.of()), 2);
        }
        assertEquals("cct", scheduler.guard.pending("cct").get(0).event.metadata.get("backend"));
        assertEquals(Map.of("cct", 1), scheduler.scheduledUploads);
        assertTrue(scheduler.guard.pending("missing").isEmpty() && scheduler.guard.pending("broken").isEmpty());
    }

    @Test
    public void viewListenersAreRemovedOnlyFromAnAttachedView() {
        Activity activity = activity();
        View attached = activity.getWindow().getDecorView();
        int[] calls = new int[2];
        ViewTreeObserver.OnDrawListener draw = () -> calls[0]++;
        ViewTreeObserver.OnGlobalLayoutListener layout = () -> calls[1]++;
        for (View view : new View[]{attached, new View(activity)}) {
            view.getViewTreeObserver().addOnDrawListener(draw);
            view.getViewTreeObserver().addOnGlobalLayoutListener(layout);
            // The attached decor view has both listeners removed, so its dispatches count nothing;
            // the detached view keeps them, so each counter reaches exactly 1.
            run(view, new ViewListeners(draw, layout), session(true), 3);
            view.getViewTreeObserver().dispatchOnDraw();
            view.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertArrayEquals(new int[]{1, 1}, calls);
    }

    private static ScreenSession session(boolean enabled) {
        return new ScreenSession(new ScreenSession.Core(new CoreLogger("t")), enabled);
    }

    @Test
    public void screenSessionRestartsOnlyForAnAcceptedName() {
        RegistrationState ready = new RegistrationState(true, Set.of("home"));
        // Only an enabled session whose registration state is ready and accepts the name restarts;
        // a disabled session, another name, a state that is not ready or a null state do not.
        Object[][] cases = { // enabled, state, name, restarted
            {false, ready, "home", false}, {true, ready, "home", true}, {true, ready, "other", false},
            {true, new RegistrationState(false, Set.of("home")), "home", false}, {true, null, "home", false}};
        for (Object[] c : cases) {
            ScreenSession session = session((Boolean) c[0]);
            session.overlayShown = true;
            run(session, c[2], c[1], 4);
            // The overlay is hidden in every case, whether or not the session restarts; a restart
            // shows as session id 2.
            assertFalse(session.overlayShown);
            assertEquals(c[3], session.sessionId == 2);
        }
    }

    @Test
    public void activeSessionClosesOnItsSourcesFailure() {
        List<Throwable> errors = new ArrayList<>();
        ExceptionSink sessions = new ExceptionSink(errors::add);
        ChannelSource source = new ChannelSource("a");
        ExceptionSink.Session session = sessions.open(source);
        Throwable cause = new IOException("reset");
        // A failure from source "b" leaves the session opened on "a"; the same failure from "a"
        // closes it, records the cause, and reports it once.
        run(new Transport(sessions), new ChannelSource("b"), new ChannelFailure(cause), 8);
        assertSame(session, sessions.active);
        run(new Transport(sessions), source, new ChannelFailure(cause), 8);
        assertNull(sessions.active);
        assertSame(cause, session.closeCause);
        assertEquals(List.of(cause), errors);
    }

    @Test
    public void pushAppIdChangeClearsTheTokenAndRegisters() throws Exception {
        File file = tmp.newFile("subscription.json");
        Files.writeString(file.toPath(), "{\"appId\":\"app-1\",\"token\":\"old\"}");
        AtomicReference<String> token = new AtomicReference<>();
        PushRegistrar registrar = registrar(file, token);
        registrar.registered = true;
        AtomicInteger finished = new AtomicInteger();
        CompletionHook hook = finished::incrementAndGet;
        // With the set {app-2} the stored token "old" is kept. With {app-1} the token is cleared.
        // Every run calls the hook once, so three runs make 3.
        run(registrar, Set.of("app-2"), hook, 9);
        assertEquals("old", registrar.currentSubscription().token());
        run(registrar, Set.of("app-1"), hook, 9);
        // No token yet: registration is retried later, and the file keeps the cleared token.
        assertTrue(registrar.retryCount == 1 && !registrar.registered);
        // A fresh registrar reads the file, showing the cleared token was saved.
        assertNull(registrar(file, token).currentSubscription().token());
        token.set("new");
        run(registrar, Set.of("app-1"), hook, 9);
        // Once the token supplier returns "new", registration succeeds and the token is written to
        // the file.
        assertTrue(registrar.registered && Files.readString(file.toPath()).contains("\"token\":\"new\""));
        assertEquals(3, finished.get());
    }

    private static PushRegistrar registrar(File file, AtomicReference<String> token) {
        // The file and token suppliers are read on each use, so the test can change what they
        // return between runs.
        return new PushRegistrar(new PushRegistrar.Core(new CoreLogger("t"), new PushRegistrar.Store()), () -> file, token::get);
    }

    @Test
    public void loadEventIsDispatchedWithTheState() {
        StateDispatcher dispatcher = new StateDispatcher();
        LoadEvent event = new LoadEvent("https://media/a.m4s", 10, 2);
        // Kind 10 hands the event to the dispatcher together with the scope's state.
        run(new StateScope("playing"), dispatcher, event, 10);
        assertTrue(dispatcher.lastUpdate.event == event && dispatcher.lastUpdate.state.equals("playing"));
    }

    @Test
    public void purchaseHistoryIsQueriedBehindTheCrashGuard() {
        AtomicInteger done = new AtomicInteger();
        Runnable callback = done::incrementAndGet;
        // The purchase history is static, so the finally block restores it and resets CrashGuard
        // for other tests.
        BillingClient.purchaseHistory = List.of(new PurchaseHistoryRecord("{\"purchaseToken\":\"t1\",\"productId\":\"gold\"}", "sig"));
        try {
            LegacyBillingWrapper legacy = new LegacyBillingWrapper(context);
            run(legacy, new QueryParams("inapp"), callback, 11);
            // Kind 11 tags the record "inapp"; kind 12 keeps productId "gold" and tags it "subs".
            assertEquals("inapp", legacy.history.get("t1").optString("productType"));
            BillingWrapper wrapper = new BillingWrapper(context);
            run(wrapper, new QueryParams("subs"), callback, 12);
            assertEquals("gold subs", wrapper.history.get("t1").optString("productId") + " " + wrapper.history.get("t1").optString("productType"));
            CrashGuard.report(new RuntimeException("crashed"), BillingWrapper.class);
            BillingWrapper skipped = new BillingWrapper(context);
            run(skipped, new QueryParams("subs"), callback, 12);
            // After a crash is reported against BillingWrapper, the query is skipped and its
            // callback never runs, so the callback count is 2, not 3.
            assertTrue(skipped.history.isEmpty());
            assertEquals(2, done.get());
        } finally {
            BillingClient.purchaseHistory = Collections.emptyList();
            CrashGuard.reset();
        }
    }

    @Test
    public void audioRouterIsCreatedConfiguredAndStartedOnce() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        shadowOf(audio).setAvailableCommunicationDevices(List.of(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build()));
        AudioRoutingPlugin plugin = new AudioRoutingPlugin(context);
        // The first kind-15 run creates the router, sets communication mode and selects the first
        // requested device that is available, the earpiece.
        run(plugin, new RoutingConfig(AudioManager.MODE_IN_COMMUNICATION, false, 1), new DeviceRequest(List.of("earpiece", "speaker")), 15);
        AudioRouter router = plugin.router;
        assertTrue(plugin.started && router.getRunning() && !router.manageAudioFocus);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.getCommunicationDevice().getType());
        run(plugin, new RoutingConfig(AudioManager.MODE_NORMAL, true, 1), new DeviceRequest(List.of("speaker")), 15);
        // A second run with another config and device list keeps the same router and selection, so
        // creation and start happen once.
        assertSame(router, plugin.router);
        assertEquals("earpiece", router.getSelectedDevice());
    }

    @Test
    public void emojiFontLoadsOnTheGivenExecutor() throws Exception {
        // Synchronized because the failure can be reported on the executor's thread.
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        u0_2 callback = new u0_2() {
            @Override
            public void r(Throwable error) {
                failures.add(error.getMessage());
            }
        };
        ThreadPoolExecutor executor = executor();
        run(new EmojiLoaderTask(context), callback, executor, 17);
        // With no font provider installed the failure is reported and the executor handed in is
        // shut down.
        assertEquals(List.of("EmojiCompat font provider not available on this device."), failures);
        assertTrue(executor.isShutdown());

        // A system package with a provider answering the emoji-font action, so the loader can find
        // a provider.
        PackageInfo fonts = new PackageInfo();
        fonts.packageName = "com.fonts";
        fonts.applicationInfo = new ApplicationInfo();
        fonts.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "fonts.test";
        provider.packageName = provider.name = "com.fonts";
        provider.applicationInfo = fonts.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(fonts);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName("com.fonts", "com.fonts"),
            new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        executor = executor();
        run(new EmojiLoaderTask(context), callback, executor, 17);
        // No font is served here: the load fails on the executor handed in, which is then shut down.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(2, failures.size());
    }

    private static ThreadPoolExecutor executor() {
        // Core size 0 and a one-second keep-alive let the single worker exit after a shutdown, so
        // awaitTermination can succeed.
        return new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    @Test
    public void viewTransitionEndsAndCompletesTheOperation() {
        Activity activity = activity();
        FrameLayout container = new FrameLayout(activity);
        View child = new View(activity);
        container.addView(child);
        // startViewTransition keeps the removed child attached as disappearing until the
        // transition ends; kind 20 ends it and completes the operation.
        container.startViewTransition(child);
        container.removeView(child);
        TransitionOperation operation = new TransitionOperation();
        run(container, child, new AnimationEffect(new AnimationEffect.Info(operation)), 20);
        assertTrue(child.getParent() == null && operation.isComplete);
    }

    @Test
    public void loginFinishesWithTheValuesOrTheError() {
        LoginRequest request = new LoginRequest("app", Set.of("email"), "s1");
        WebLoginMethod web = new WebLoginMethod();
        run(web, request, bundle("access_token", "tok", "state", "s1"), 21);
        assertEquals("tok", web.outcome.token);
        // A state that differs from the request's "s1" is rejected with an error and no token.
        run(web, request, bundle("access_token", "tok", "state", "forged"), 21);
        assertEquals(Arrays.asList(null, "Invalid state parameter", null), errorOf(web.outcome));
        NativeLoginMethod nativeLogin = new NativeLoginMethod();
        // Granted scopes are split at commas into a set; error fields map to type, message and
        // code; a response without a token yields its own error.
        run(nativeLogin, request, bundle("access_token", "tok2", "granted_scopes", "email,photos"), 22);
        assertEquals(Set.of("email", "photos"), nativeLogin.outcome.permissions);
        run(nativeLogin, request, bundle("error_type", "OAuthException", "error_code", "190", "error_message", "expired"), 22);
        assertEquals(List.of("OAuthException", "expired", "190"), errorOf(nativeLogin.outcome));
        run(nativeLogin, request, bundle("state", "s1"), 22);
        assertEquals(Arrays.asList(null, "Login response has no access token", null), errorOf(nativeLogin.outcome));
    }

    /**
     * Asserts there is no token and returns the error fields as [type, message, code].
     */
    private static List<String> errorOf(LoginMethod.Outcome outcome) {
        assertNull(outcome.token);
        return Arrays.asList(outcome.errorType, outcome.errorMessage, outcome.errorCode);
    }

    private static Bundle bundle(String... pairs) {
        Bundle bundle = new Bundle();
        // Arguments alternate key and value; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    @Test
    public void attachmentReachesTheNativeScope() {
        // The attachment list is static, so it is cleared first to make index 0 this test's
        // attachment.
        NativeScope.nativeClearAttachments();
        new d_2(Runnable::run).addAttachment(new byte[]{7}, "log.txt");
        NativeScope.Attachment attachment = NativeScope.attachments().get(0);
        assertEquals("log.txt", attachment.fileName);
        assertArrayEquals(new byte[]{7}, attachment.bytes);
    }

    @Test
    public void replayMaskOverlayGetsTheMasks() {
        View root = activity().getWindow().getDecorView();
        i_2 recorder = new i_2();
        run(recorder, root, List.of(new Rect(0, 0, 10, 10)), 24);
        Object host = recorder.d.getCallback();
        run(recorder, root, List.of(), 24);
        assertTrue(host != null && host == recorder.d.getCallback());
        assertEquals(List.of(), recorder.d.c);
    }

    @Test
    public void intentTaskCompletesEvenWhenHandlingThrows() {
        List<String> handled = Collections.synchronizedList(new ArrayList<>());
        IntentHandlerService service = new IntentHandlerService() {
            @Override
            public void handleIntent(Intent intent) {
                handled.add(intent.getAction());
                if ("fail".equals(intent.getAction())) throw new IllegalStateException("bad intent");
            }
        };
        // The "fail" intent throws, yet its task still completes and the next intent is handled
        // after it.
        TaskSource failed = service.processIntent(new Intent("fail"));
        TaskSource ok = service.processIntent(new Intent("ok"));
        assertTrue(Dart.waitFor(ok::isComplete) && failed.isComplete());
        assertEquals(List.of("fail", "ok"), handled);
    }

    @Test
    public void periodQueueUpdatesTheAnalyticsTracker() {
        EnginePlayer player = new EnginePlayer(new EngineTimeline(List.of("a", "b")), 1);
        PeriodKey a = new PeriodKey("a", 0);
        PeriodKey b = new PeriodKey("b", 1);
        PlaybackEngine fresh = new PlaybackEngine(player);
        // A fresh engine given an empty queue leaves the tracker without an active period.
        run(fresh, new ListBuilder(), a, 26);
        assertNull(fresh.analytics.tracker.activePeriod);
        PlaybackEngine engine = new PlaybackEngine(player);
        run(engine, new ListBuilder().add(a).add(b), b, 26);
        PeriodQueueTracker tracker = engine.analytics.tracker;
        assertEquals(List.of(a, b), tracker.queue);
        assertEquals(Set.of(a, b), tracker.timelines.keySet());
        run(engine, new ListBuilder(), a, 26);
        assertTrue(tracker.queue.isEmpty());
        // Clearing the queue keeps the first, current and active periods recorded earlier: a, b
        // and b.
        assertEquals(List.of(a, b, b), List.of(tracker.firstPeriod, tracker.currentPeriod, tracker.activePeriod));
    }

    @Test
    public void rendererListenersAreDropped() {
        EglRenderer renderer = new EglRenderer("test");
        EglRenderer.FrameListener kept = frame -> { };
        EglRenderer.FrameListener dropped = frame -> { };
        renderer.addFrameListener(kept);
        renderer.addFrameListener(dropped);
        renderer.removeFrameListener(dropped);
        assertEquals(List.of(kept), renderer.frameListeners());
        // Removing a listener that was never added must not throw.
        renderer.removeRenderListener(frame -> { });
        renderer.release();
    }

    @Test
    public void otherKindsWriteTheFrameToTheVideoFile() throws Exception {
        File file = tmp.newFile("out.y4m");
        VideoFileRenderer renderer = new VideoFileRenderer(file.getPath(), 2, 2);
        JavaI420Buffer buffer = JavaI420Buffer.allocate(2, 2);
        buffer.getDataY().put(new byte[]{'a', 'b', 'c', 'd'});
        buffer.getDataU().put((byte) 'u');
        buffer.getDataV().put((byte) 'v');
        renderer.onFrame(new VideoFrame(buffer, 0, 0));
        renderer.release();
        // A header line, then "FRAME", then 4 Y bytes for 2x2 and 1 byte each of U and V, since
        // each chroma plane is (2+1)/2 = 1 pixel on a side.
        assertEquals("YUV4MPEG2 C420 W2 H2 Ip F30:1 A1:1\nFRAME\nabcduv", Files.readString(file.toPath()));
        assertEquals(1, renderer.frameCount);
    }

    private static BroadcastReceiver.PendingResult pendingResult() {
        // An unregistered PendingResult whose completion shows up as the shadow's finished future.
        return new BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
    }

    @Test
    public void pushIsStoredPostedOrQueued() {
        // Pending messages and the live data are static, so they are cleared first so leftovers
        // from other tests cannot satisfy the waits.
        FlutterFirebaseMessagingBackgroundService.drain();
        MessageLiveData.instance = null;
        // FCM's broadcast reaches the plugin's receiver, which runs the job off the main thread.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
            .putExtras(bundle("google.message_id", "m1", "gcm.n.e", "1", "gcm.n.title", "Hi")));
        assertTrue(Dart.waitFor(() -> MessageLiveData.instance != null && MessageLiveData.instance.value != null));
        assertEquals("Hi", MessageStore.instance().get("m1").notification().title);
        assertEquals("m1", ((PushMessage) MessageLiveData.instance.value).c());
        BroadcastReceiver.PendingResult result;

        // With no running processes listed, kind 5 neither stores m2 nor posts it; both messages
        // are queued and the broadcast result is finished.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of());
        result = pendingResult();
        run(new PushMessage(bundle("google.message_id", "m2", "google.original_priority", "normal", "google.priority", "high", "text", "hey")), context, result, 5);
        run(new PushMessage(bundle("google.priority", "high")), context, pendingResult(), 5);
        assertTrue(MessageStore.instance().get("m2") == null && shadowOf(result).getFuture().isDone());
        List<FlutterFirebaseMessagingBackgroundService.QueuedMessage> queued = FlutterFirebaseMessagingBackgroundService.drain();
        // When both fields are present, the original priority "normal" decides, giving false; a
        // message with only priority "high" gives true.
        assertEquals(Arrays.asList(false, true), Arrays.asList(queued.get(0).highPriority, queued.get(1).highPriority));
        byte[] bytes = queued.get(0).intent.getByteArrayExtra("notification");
        Parcel parcel = Parcel.obtain();
        // The extra holds the parceled message; the parcel is rewound after unmarshall before it
        // is read.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        assertEquals("hey", PushMessage.CREATOR.createFromParcel(parcel).b().get("text"));
    }

    @Test
    public void pluginActionRepliesOnTheMainThread() throws Exception {
        RecorderPlugin plugin = new RecorderPlugin();
        Function0<Object> failing = () -> {
            throw new IllegalStateException("not started");
        };
        Thread worker = new Thread(() -> {
            run((Function0<Object>) () -> "done", plugin, reply, 6);
            run(failing, plugin, reply, 6);
        });
        worker.start();
        worker.join();
        // The replies are posted to the main looper from the worker thread, so none arrive until
        // it is drained. Success is sent as null even though the action returned "done".
        assertTrue(reply.replies.isEmpty());
        idleMain();
        assertEquals(List.of(Arrays.asList(true, null), Arrays.asList(true, "PosthogFlutterException", "not started", null)), reply.replies);
    }

    @Test
    public void capturedBitmapBecomesRgbaBytesOnTheMainThread() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // ARGB 0xFF112233 becomes RGBA 11 22 33 FF, and 0xFFFF0080 becomes FF 00 80 FF (as signed
        // bytes -1, 0, -128, -1).
        bitmap.setPixel(0, 0, 0xFF112233);
        bitmap.setPixel(1, 0, 0xFFFF0080);
        run(new RecorderPlugin(), bitmap, new FrameCallback(reply), 7);
        // Kind 7 recycles the bitmap right away and posts the bytes to the main thread.
        assertTrue(bitmap.isRecycled() && reply.replies.isEmpty());
        idleMain();
        List<?> sent = (List<?>) reply.replies.get(0);
        assertEquals(true, sent.get(0));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, -1, -1, 0, (byte) 0x80, -1}, (byte[]) sent.get(1));
    }

    @Test
    public void webViewClientCallbacksReachDart() {
        Dart dart = new Dart(new FlutterEngine(context));
        WebViewClientProxy.Registrar registrar = new WebViewClientProxy.Registrar(dart.engine.getDartExecutor());
        dart.messageCodec = registrar.codec();
        WebViewClientProxy client = new WebViewClientProxy(new WebViewClientProxy.Api(registrar));
        WebView view = new WebView(context);
        // A proxy that returns null for every method gives a request with no data.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> null);
        ClientCertRequest certRequest = new CertRequest();
        // Before the client is registered, nothing is sent to Dart; after it is added under id 1,
        // each callback is sent with its arguments.
        client.shouldOverrideUrlLoading(view, request);
        assertTrue(dart.received.isEmpty());
        registrar.instances.addInstance(client, 1L);
        assertFalse(client.shouldOverrideUrlLoading(view, request));
        client.onReceivedClientCertRequest(view, certRequest);
        String prefix = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.";
        assertArrayEquals(new Object[]{prefix + "requestLoading", List.of(client, view, request)}, dart.received.get(0));
        assertArrayEquals(new Object[]{prefix + "onReceivedClientCertRequest", List.of(client, view, certRequest)}, dart.received.get(1));
    }

    static final class CertRequest extends ClientCertRequest {
        @Override public String[] getKeyTypes() { return null; }
        @Override public java.security.Principal[] getPrincipals() { return null; }
        @Override public String getHost() { return "a.test"; }
        @Override public int getPort() { return 443; }
        @Override public void proceed(java.security.PrivateKey key, java.security.cert.X509Certificate[] chain) { }
        @Override public void ignore() { }
        @Override public void cancel() { }
    }

    @Test
    public void recordingStopsWithASuccessOrAnErrorReply() {
        JavaAudioDeviceModule module = new JavaAudioDeviceModule();
        module.requestStartRecording();
        // Stopping this module throws with a cause, so the error reply carries code "-1", the
        // message and the cause's text.
        JavaAudioDeviceModule stuck = new JavaAudioDeviceModule() {
            @Override
            public boolean requestStopRecording() {
                throw new IllegalStateException("busy", new IOException("mic"));
            }
        };
        run(module, new AudioPlugin(), reply, 16);
        run(stuck, new AudioPlugin(), reply, 16);
        // The module has stopped, but both replies are still only posted to the main looper.
        assertTrue(!module.isRecording() && reply.replies.isEmpty());
        idleMain();
        assertEquals(List.of(Arrays.asList(true, null), Arrays.asList(true, "-1", "busy", "java.io.IOException: mic")), reply.replies);
    }
}
