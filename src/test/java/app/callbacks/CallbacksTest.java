/*
 * Exercises task classes that choose their behavior from an integer kind (CallbackTask,
 * ReplayTask, ReplayValueGetter, ResourceAttributesProvider) under Robolectric. Each test builds a
 * target, runs one kind through the small run helpers, and checks either the returned value or a
 * side effect seen through Android shadows, a Flutter engine, or the shared recorders. The fields
 * rec and log collect replies and logger lines that tests read back by index, so each test relies
 * on them starting empty; JUnit builds a new instance for every test, which gives that. Calls sent
 * to Dart are observed through the testsupport Dart harness, which waits for them before any
 * assertion.
 */
package app.callbacks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import actions.PendingAction;
import analytics.AnalyticsConfig;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.media.*;
import android.os.*;
import android.view.View;
import androidx.lifecycle.Lifecycle;
import app.effects.*;
import app.media.StageVolumeManager;
import app.recorder.RecorderPlugin;
import app.replay.*;
import bridge.ChannelResult;
import bridge.ResultRelay;
import capture.CaptureGate;
import channel.*;
import client.ClientState;
import com.garrinia.app.MainActivity;
import com.posthog.internal.PostHogLogger;
import com.posthog.internal.replay.PostHogSessionReplayHandler;
import com.pravera.flutter_foreground_task.service.ForegroundService;
import components.ComponentOwner;
import core.ClientSession;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.sentry.flutter.SafeReplayRecorderCallbacks;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.*;
import logs.ResourceConfig;
import media.*;
import network.ClientProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.*;
import registry.*;
import sessionreplay.*;
import settings.*;
import dev.fluttercommunity.plus.share.Share;
import surveys.SurveysIntegration;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    /**
     * The Robolectric application, used wherever a Context or the app's own package name is
     * needed.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared logger; every line that code under test writes through it is kept in order, so tests
     * can assert on lines.get(0) and later lines.
     */
    private final Log log = new Log();
    /**
     * Built on log, so anything ReplayTask writes through this context's logger lands in log.lines
     * as well.
     */
    private final ReplayContext context = new ReplayContext(log, new ResourceConfig());
    private final Rec rec = new Rec();

    /**
     * Puts successes, [code, message] pairs for errors, and the string "notImplemented" into one
     * list in call order. Error details go into a separate list, so an index into details counts
     * only errors: two errors in a test give details of size 2 even when successes come between
     * them.
     */
    static final class Rec implements MethodChannel.Result, ChannelResult {
        final List<Object> got = new ArrayList<>();
        final List<Object> details = new ArrayList<>();

        public void success(Object v) { got.add(v); }
        public void error(String code, String message, Object d) { got.add(Arrays.asList(code, message)); details.add(d); }
        public void notImplemented() { got.add("notImplemented"); }
    }

    /**
     * isEnabled always answers true, so no log line is dropped before the tests read it.
     */
    static final class Log implements PostHogLogger {
        final List<String> lines = new ArrayList<>();

        public void log(String m) { lines.add(m); }
        public boolean isEnabled() { return true; }
    }

    /**
     * Opens a channel on the harness engine's messenger, so calls the code sends on it are seen by
     * the Dart harness.
     */
    private static MethodChannel channel(Dart dart, String name) {
        return new MethodChannel(dart.engine.getDartExecutor().getBinaryMessenger(), name);
    }

    /** The first call sent to Dart on the channel: [method, arguments]. */
    private static List<Object> sent(Dart dart, String channel) {
        // Calls to Dart can arrive after the task returns, so this waits until at least one call
        // is seen. Only the first call on the channel is returned; any later calls are ignored.
        Dart.waitFor(() -> !dart.callsOn(channel).isEmpty());
        return List.of(dart.callsOn(channel).get(0).method, dart.callsOn(channel).get(0).arguments);
    }

    /**
     * Runs one CallbackTask kind on the target and returns what invoke gives back, which is null
     * for kinds that only act.
     */
    private static Object run(Object target, int kind) {
        return new CallbackTask(target, kind).invoke();
    }

    @Test
    public void valueKindsBuildWhatTheirCallersUse() {
        PackageInfo info = new PackageInfo();
        // Kind 0 hands back the lazy's own value, the same instance and not a copy.
        assertSame(info, run(LazyKt.lazy(() -> info), 0));
        assertEquals(app.getCacheDir(), run(app, 1));
        // Kind 2 builds a ClientSession whose owner comes from the ClientState and whose hub comes
        // from its Config.
        ClientSession session = (ClientSession) run(new ClientState("owner", new ClientState.Config("hub")), 2);
        assertEquals(List.of("owner", "hub"), Arrays.asList(session.owner, session.hub));
        ComponentHost host = new ComponentHost();
        // Two runs of kind 17 on one host give the same object, so the result is kept after the
        // first build.
        assertSame(run(host, 17), run(host, 17));
        assertSame(host, ((HostCallbacks) run(host, 18)).host);
        SafeReplayRecorderCallbacks first = new SafeReplayRecorderCallbacks(e -> Unit.INSTANCE);
        // Kind 19 keeps the first instance it is given; a later run with a different instance
        // still returns that first one.
        run(first, 19);
        assertSame(first, run(new SafeReplayRecorderCallbacks(e -> Unit.INSTANCE), 19));
        Context other = new ContextWrapper(app) {
            @Override
            public String getPackageName() { return "other.pkg"; }
        };
        // Without an activity, the provider authority is the context's package name plus
        // ".flutter.share_provider"; once an activity is given, the activity's package (here the
        // app's) is used instead of the context's.
        assertEquals("other.pkg.flutter.share_provider", run(new Share(other, null), 20));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(app.getPackageName() + ".flutter.share_provider", run(new Share(other, activity), 20));
        assertSame(host, run(host, 21));
        AnalyticsConfig config = new AnalyticsConfig();
        // Kind 99 matches none of the other cases and builds a ReplayIntegration around the config
        // it is given.
        assertSame(config, ((ReplayIntegration) run(config, 99)).config);
    }

    @Test
    public void surveysDelegateIsFoundByNameOrLoggedAsMissing() {
        AnalyticsConfig config = new AnalyticsConfig();
        config.setLogger(log);
        // The application context yields a delegate, while the activity yields null. The log shows
        // one discovery line followed by one "not found" line carrying the cause.
        assertNotNull(run(new SurveysIntegration(app, config), 4));
        assertNull(run(new SurveysIntegration(Robolectric.buildActivity(Activity.class).get(), config), 4));
        assertEquals("Surveys: auto-discovered Compose UI delegate.", log.lines.get(0));
        assertTrue(log.lines.get(1).startsWith("Surveys: Compose UI module not found, using default delegate: "));
    }

    @Test
    public void replayGateAllowsOnlyAnIdleOrThrottledRecorder() {
        // replay on, controller, active, capturing, throttled, controller's replay on -> allowed
        for (String row : new String[]{"0000000", "1000001", "1100001", "1110000", "1101000", "1110111", "1111100"}) {
            boolean[] c = new boolean[7];
            for (int i = 0; i < 7; i++) c[i] = row.charAt(i) == '1';
            AnalyticsConfig config = new AnalyticsConfig();
            config.sessionReplay.enabled = c[0];
            // The controller flags are only set when the row has one. With no controller, as in
            // 1000001, the answer rests on the config's own replay flag.
            if (c[1]) {
                AnalyticsConfig own = new AnalyticsConfig();
                own.sessionReplay.enabled = c[5];
                config.replayController = new AnalyticsConfig.ReplayController(own);
                config.replayController.active.set(c[2]);
                config.replayController.capturing = c[3];
                config.replayController.throttled = c[4];
            }
            // The row string is passed as the assertion message, so a failure names the row that
            // broke.
            assertEquals(row, c[6], run(new CaptureGate(config), 5));
        }
    }

    @Test
    public void derivedClientCopiesEverySettingButRetries() {
        ClientBuilder builder = new ClientBuilder();
        Object dispatcher = new Object();
        builder.setDispatcher(dispatcher);
        builder.getInterceptors().add("log");
        builder.setFollowRedirects(false);
        builder.setProtocols(List.of("h2"));
        builder.setReadTimeout(7);
        builder.setPingInterval(3);
        HttpClient source = new HttpClient(builder);
        // Kind 9 derives a new client from the source client's builder settings.
        HttpClient derived = (HttpClient) run(new ClientProvider(source), 9);
        assertSame(dispatcher, derived.getDispatcher());
        // Every setting is carried over except retry on connection failure, which the derived
        // client turns off.
        assertEquals(List.of(List.of("log"), false, List.of("h2"), 7, 3, false), List.of(derived.getInterceptors(),
            derived.getFollowRedirects(), derived.getProtocols(), derived.getReadTimeout(), derived.getPingInterval(), derived.getRetryOnConnectionFailure()));
        // The source keeps its default of true, so deriving the new client does not change the
        // source.
        assertTrue(source.getRetryOnConnectionFailure());
    }

    @Test
    public void actionKindsDoTheirWork() throws Exception {
        ComponentOwner owner = new ComponentOwner();
        // Kind 3 only registers on the owner's lifecycle. The view model is added after that run
        // and is still cleared at ON_DESTROY, so the clearing happens at destroy time and not when
        // the task runs.
        run(owner, 3);
        owner.viewModels.put("vm", "state");
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertTrue(owner.viewModels.isEmpty());

        Dart dart = new Dart(Dart.startApp().getFlutterEngine());
        run(dart.engine.getPlugins().get(RecorderPlugin.class), 6);
        // Kind 6 asks Dart for onFeatureFlagsCallback with an empty map on the posthog_flutter
        // channel.
        assertEquals(List.of("onFeatureFlagsCallback", Map.of()), sent(dart, "posthog_flutter"));

        // Kind 8 answers the relayed result with notImplemented, and kind 10 runs the pending
        // action once, which moves the counter to 1.
        run(new ResultRelay(rec), 8);
        AtomicInteger actions = new AtomicInteger();
        run((PendingAction) actions::incrementAndGet, 10);
        assertEquals(List.of("notImplemented", 1), List.of(rec.got.get(0), actions.get()));

        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        run(service, 11);
        // Kind 11 both stops the service's foreground state and stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());

        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        run(new screenshare.StageVolumeMonitor(app), 13);
        // Kind 13 logs the voice-call volume read at startup, here 4 after it is set just above,
        // with no restore pending.
        assertEquals("startup {voiceCallVolume=4, pendingRestore=false}", ShadowLog.getLogsForTag("StageVolume").get(0).msg);

        JavaI420Buffer pixels = JavaI420Buffer.allocate(2, 2);
        run(new VideoFrame(pixels, 0, 0), 15);
        // Kind 15 releases the frame, which brings its buffer's reference count down to 0.
        assertEquals(0, pixels.refCount());

        Thread worker = new Thread(actions::incrementAndGet);
        audio.AudioPlayer player = new audio.AudioPlayer(worker);
        run(player, 16);
        // Kind 16 starts the worker only while the player is active. The first run leaves the
        // thread NEW; after active is set, the thread starts and its increment takes the counter
        // from 1 (left by kind 10) to 2.
        assertEquals(Thread.State.NEW, worker.getState());
        player.active = true;
        run(player, 16);
        worker.join();
        assertEquals(2, actions.get());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        run(activity, 14);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Kind 14 restarts the app at MainActivity with FLAG_ACTIVITY_CLEAR_TOP and leaves the
        // intent's package unset.
        assertEquals(List.of(MainActivity.class.getName(), Intent.FLAG_ACTIVITY_CLEAR_TOP),
            List.of(restart.getComponent().getClassName(), restart.getFlags()));
        assertNull(restart.getPackage());
    }

    /**
     * Runs one ReplayTask kind; unlike the CallbackTask helper, the kind comes first and an
     * argument is passed along with the target.
     */
    private static Object run(int kind, Object target, Object argument) {
        return new ReplayTask(kind, target, argument).invoke();
    }

    @Test
    public void packageInfoOnEveryApiLevelOrNullWithALog() {
        assertEquals(app.getPackageName(), ((PackageInfo) run(0, app, context)).packageName);
        // Lowering SDK_INT makes kind 0 take its older-API branch, and both branches must return
        // the app's PackageInfo.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            assertEquals(app.getPackageName(), ((PackageInfo) run(0, app, context)).packageName);
        } finally {
            // Restored in finally so a failed assertion cannot leave the lowered API level in
            // place for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Context gone = new ContextWrapper(app) {
            @Override
            public String getPackageName() { return "gone.pkg"; }
        };
        // An unknown package gives null instead of an exception, and the NameNotFoundException is
        // logged.
        assertNull(run(0, gone, context));
        assertTrue(log.lines.get(0).startsWith("Error getting package info: android.content.pm.PackageManager$NameNotFoundException"));
    }

    @Test
    public void composeScanStartsFromAClearBufferAndChangedScreensAreDiscarded() {
        z6.j_2 config = new z6.j_2();
        config.E = log;
        ComposeViewScanner scanner = new ComposeViewScanner(config, 2);
        // The mask buffer is left dirty (data[5] = 9, count 2, found true) to show that kind 1
        // resets it before scanning.
        scanner.maskBuffer.data[5] = 9;
        scanner.maskBuffer.count = 2;
        scanner.maskBuffer.found = true;
        // A plain View is not a Compose view, so kind 1 answers false after the buffer has been
        // cleared to count 0 and eight zeros.
        assertEquals(false, run(1, scanner, new View(app)));
        assertEquals(0, scanner.maskBuffer.count);
        assertArrayEquals(new int[8], scanner.maskBuffer.data);
        assertNull(run(1, scanner, null));

        ViewChangedCheck check = new ViewChangedCheck();
        // Kind 2 answers true while nothing has been drawn. After onDraw it answers false and logs
        // that the screenshot was discarded.
        assertEquals(true, run(2, check, scanner));
        check.onDraw();
        assertEquals(false, run(2, check, scanner));
        // The first line is a detection failure carrying a NullPointerException; after it, only
        // the discard message appears.
        assertTrue(log.lines.get(0).startsWith("Session Replay Compose view detection failed: java.lang.NullPointerException"));
        assertEquals(List.of("Session Replay screenshot discarded due to screen changes."), log.lines.subList(1, log.lines.size()));
    }

    @Test
    public void safeResultWrappersReplyOnTheMainThreadOrReportTheFailure() {
        ErrorLogger result = new ErrorLogger(rec);
        // Kind 5 passes a reply callback to the function, and kind 6 uses the function's return
        // value. A throw from either one is turned into an error reply.
        new ReplayTask((Function1<Function1<Object, Unit>, Unit>) reply -> reply.invoke("five"), result, null, 5).invoke();
        new ReplayTask((Function1<Object, Unit>) reply -> { throw new IllegalStateException("bad"); }, result, null, 5).invoke();
        new ReplayTask((Function0<Object>) () -> Unit.INSTANCE, result, null, 6).invoke();
        new ReplayTask((Function0<Object>) () -> 6, result, null, 6).invoke();
        new ReplayTask((Function0<Object>) () -> { throw new IllegalArgumentException("worse"); }, result, null, 6).invoke();
        // Nothing has replied yet, because replies are posted to the main looper and only arrive
        // once it is idled.
        assertTrue(rec.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Unit becomes a null success. Errors carry the exception's simple class name and its
        // message.
        assertEquals(Arrays.asList("five", List.of("IllegalStateException", "bad"), null, 6, List.of("IllegalArgumentException", "worse")), rec.got);
        // details[1] belongs to the second error (IllegalArgumentException), and its details hold
        // the stack trace text.
        assertTrue(((String) rec.details.get(1)).contains("IllegalArgumentException: worse\n\tat "));
    }

    @Test
    public void audioConfigChangeGoesToDartWithItsFormat() {
        Dart dart = new Dart(new FlutterEngine(app));
        AudioConfig config = new AudioConfig();
        config.properties.put("codec", "aac");
        config.properties.put("sampleRate", 1);
        config.sampleRate = 44100;
        config.numChannels = 2;
        config.bitRate = 128000;
        run(7, new ChannelErrorReporter(channel(dart, "audio")), config);
        // The map sent to Dart takes codec from the properties but replaces sampleRate with the
        // field's 44100 and adds numChannels and bitRate.
        assertEquals(List.of("onConfigChanged", Map.of("codec", "aac", "sampleRate", 44100, "numChannels", 2, "bitRate", 128000)), sent(dart, "audio"));
        // The config's own map still holds the old sampleRate of 1, so the sent map is built apart
        // from it.
        assertEquals(1, config.properties.get("sampleRate"));
    }

    @Test
    public void errorsAndPendingResultsReachTheirReceiver() {
        run(9, new reporting.ErrorReporter(null, 0), new IOException("disk"));
        // Kind 9 logs the throwable's message under the ErrorReporter tag, with the prefix "error:
        // ".
        assertEquals("error: disk", ShadowLog.getLogsForTag("ErrorReporter").get(0).msg);

        results.BytesResultHolder bytes = new results.BytesResultHolder();
        device.AudioDeviceHandle faces = new device.AudioDeviceHandle();
        // While no result is pending, these runs send no reply at all; rec only sees the calls
        // made after pendingResult is set.
        run(10, bytes, new byte[1]);
        run(12, faces, new FaceDetection("none"));
        bytes.pendingResult = rec;
        faces.pendingResult = rec;
        byte[] data = {7};
        run(10, bytes, data);
        // The exception has no message, so its toString ("java.lang.Exception") is sent; the
        // cause's text goes into the details.
        run(11, bytes, new Exception(null, new IOException("io")));
        run(12, faces, new FaceDetection(List.of("face")));
        run(13, faces, new IllegalStateException("busy"));
        // Both holders reply with code "-1" on error. "busy" has no cause, so its details are
        // null.
        assertEquals(Arrays.asList(data, List.of("-1", "java.lang.Exception"), List.of("face"), List.of("-1", "busy")), rec.got);
        assertEquals(Arrays.asList("java.io.IOException: io", null), rec.details);
    }

    @Test
    public void stageVolumeCallbackRunsBeforeTheDeviceIsCleared() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        shadowOf(audio).setAvailableCommunicationDevices(List.of(speaker));
        audio.setCommunicationDevice(speaker);
        List<Object> seen = new ArrayList<>();
        // The callback runs while the speaker is still the communication device, so seen holds the
        // speaker.
        run(14, (Function0<Object>) () -> seen.add(audio.getCommunicationDevice()), new StageVolumeManager(app, new FlutterEngine(app)));
        assertEquals(List.of(speaker), seen);
        // After the callback, kind 14 clears the communication device.
        assertNull(audio.getCommunicationDevice());
    }

    @Test
    public void statsSnapshotTakesLowerIndexPercentilesAndSharpeningBelowLevelThree() {
        EffectsPlugin plugin = new EffectsPlugin();
        BackgroundProcessor processor = plugin.processor;
        // Frame times are 5, 4, 3, 2 and 1 ms given in nanoseconds; written in reverse order, they
        // test that the values are sorted first.
        for (int i = 0; i < 5; i++) processor.timestamps[i] = (5 - i) * 1_000_000L;
        processor.frameCount = 5;
        processor.enabled = true;
        processor.glowStrength = 0.5f;
        // Kind 16 sends the processor's stats snapshot as a map to the given result.
        run(16, rec, plugin);
        processor.thermalGovernor.level = 3;
        run(16, rec, plugin);
        Map<?, ?> first = (Map<?, ?>) rec.got.get(0), hot = (Map<?, ?>) rec.got.get(1);
        // Sorted times are [1, 2, 3, 4, 5]; p50 = 3 and p95 = 4 match taking index floor(p × (n −
        // 1)), which is 2 and 3. Sharpening is reported at the default thermal level and not at
        // level 3.
        assertEquals(List.of(3.0, 4.0, true, false), List.of(first.get("p50Ms"), first.get("p95Ms"), first.get("sharpening"), hot.get("sharpening")));
    }

    @Test
    public void sessionChangeStartsASessionAndTellsTheReplayHandler() {
        List<String> calls = new ArrayList<>();
        z6.h_2 client = new z6.h_2();
        // The proxy records each handler call, and it throws from the second call on to test
        // failure handling.
        client.g0 = (PostHogSessionReplayHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PostHogSessionReplayHandler.class},
            (p, m, a) -> {
                calls.add(m.getName());
                if (calls.size() > 1) throw new IllegalStateException("handler down");
                return null;
            });
        // Each ReplayTask built from (context, client) starts a new session and tells the replay
        // handler.
        new ReplayTask(context, client).invoke();
        Object session = context.sessionHolder.session;
        // The handler's failure is caught and logged, and the task still returns Unit.
        assertEquals(Unit.INSTANCE, new ReplayTask(context, client).invoke());
        // The second run replaced the session held by the context.
        assertNotEquals(session, context.sessionHolder.session);
        assertEquals(List.of("onSessionIdChanged", "onSessionIdChanged"), calls);
        assertEquals(List.of("onSessionIdChanged listener failed: java.lang.IllegalStateException: handler down."), log.lines);
    }

    private Object attributes() {
        return new ResourceAttributesProvider(context, 1).invoke();
    }

    private static Object get(Object receiver, int kind) {
        // Only the receiver and kind change between getters; the other constructor arguments are
        // fixed.
        return new ReplayValueGetter(0, receiver, Object.class, "", "", 0, 0, kind).invoke();
    }

    @Test
    public void valueGettersReadThresholdClockAndResourceAttributes() {
        ReplaySettings settings = new ReplaySettings();
        settings.threshold = 250;
        // Kind 0 reads the threshold as a long.
        assertEquals(250L, get(settings, 0));
        RecorderPlugin recorder = new RecorderPlugin();
        long before = System.currentTimeMillis();
        long now = (Long) get(recorder, 1);
        // With no config, kind 1 returns the current wall-clock time, so it is checked against
        // bounds taken before and after the call.
        assertTrue(now >= before && now <= System.currentTimeMillis());
        recorder.config = new z6.j_2();
        recorder.config.S = () -> 42L;
        // Once the config's S supplier is set, kind 1 returns its value instead.
        assertEquals(42L, get(recorder, 1));

        context.sessionHolder.session = "s1";
        // Provider kind 0 returns the session id currently held by the context.
        assertEquals("s1", new ResourceAttributesProvider(context, 0).invoke());
        ResourceConfig config = context.resourceConfig;
        config.attributes.put("team", "a");
        config.attributes.put("service.name", "raw");
        // With no device properties, a configured service.name of "raw" is replaced by
        // "unknown_service".
        assertEquals(Map.of("team", "a", "service.name", "unknown_service"), attributes());
        context.deviceProperties = new LazyProperties(kotlin.LazyKt.lazy(() -> Map.of("$os_name", "Android", "$os_version", 15,
            "$app_namespace", "com.app", "$app_version", "2.0")));
        // The device properties fill os.name, service.name and service.version from $os_name,
        // $app_namespace and $app_version. $os_version is not carried over.
        assertEquals(Map.of("team", "a", "os.name", "Android", "service.name", "com.app", "service.version", "2.0"), attributes());
        config.serviceName = "svc";
        config.serviceVersion = "1.2";
        config.environment = "prod";
        // Explicit service name and version in the config override the device values, and a set
        // environment adds deployment.environment.
        assertEquals(Map.of("team", "a", "os.name", "Android", "service.name", "svc", "service.version", "1.2", "deployment.environment", "prod"),
            attributes());
    }
}
