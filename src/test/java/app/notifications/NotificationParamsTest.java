/*
 * Tests NotificationParams, which takes many roles: parsing push payload bundles and launch
 * switches, and, built with a target and an integer kind, acting as a Sentry, Gson, Glide,
 * billing, menu or video-listener callback. Each test builds it the way its library caller would
 * and checks what that caller sees. Several tests change shared static state (SDK level, log
 * level, a package registry) and restore it in finally blocks or at the end, so later tests see
 * the defaults. Dart from testsupport starts the app and records what reaches the Flutter side.
 */
package app.notifications;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import app.messaging.PushMessage;
import com.android.billingclient.api.ProxyBillingActivityV2;
import com.bumptech.glide.load.data.e_2;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.garrinia.app.DmMessagingService;
import com.garrinia.app.MainActivity;
import components.Component;
import components.ComponentHandle;
import imaging.DecodeRequest;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.TaskQueueOptions;
import io.flutter.plugin.common.StandardMessageCodec;
import io.sentry.IScopes;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.b1_2;
import io.sentry.protocol.r_2;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import playback.PlaybackController;
import androidx.media3.common.VideoFrameProcessingException;
import player.PlayerListener;
import testsupport.Dart;

/** The roles the program starts, then those built with their target and called as their library caller would. */
@RunWith(RobolectricTestRunner.class)
public class NotificationParamsTest {
    /**
     * Encodes and decodes the messaging test's payloads, the same way the Flutter side would.
     */
    private static final StandardMessageCodec CODEC = StandardMessageCodec.INSTANCE;
    /**
     * Gives each test a fresh directory, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate key, value; an odd count throws at keysAndValues[i + 1].
     */
    private static NotificationParams fcm(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new NotificationParams(bundle);
    }

    @Test
    public void launchExtrasBecomeEngineSwitches() {
        // True booleans become bare switches and false ones are dropped, except enable-impeller,
        // which keeps "=false"; a vm-service-port of 0 is dropped.
        Intent intent = new Intent()
            .putExtra("trace-startup", true).putExtra("use-test-fonts", false).putExtra("vm-service-port", 0)
            .putExtra("profile-microtasks", false).putExtra("enable-impeller", false).putExtra("dart-flags", "--x=1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(Set.of("--trace-startup", "--profile-microtasks", "--enable-impeller=false", "--dart-flags=--x=1"),
            new HashSet<>(asList(activity.getFlutterEngine().shellArgs)));

        // A nonzero port and string values keep their value, a null string extra is dropped, and
        // enable-hcpp-and-surface-control is written as "=true".
        Intent other = new Intent().putExtra("vm-service-port", 1234).putExtra("enable-hcpp-and-surface-control", true)
            .putExtra("trace-skia-allowlist", (String) null).putExtra("trace-to-file", "t.json");
        assertEquals(Set.of("--vm-service-port=1234", "--enable-hcpp-and-surface-control=true", "--trace-to-file=t.json"),
            new HashSet<>(asList(NotificationParams.parseSwitches(other).toStringArray())));
    }

    @Test
    public void engineMessengerSendsRepliesAndQueues() {
        MainActivity activity = Dart.startApp();
        Dart dart = new Dart(activity.getFlutterEngine());
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().z;
        List<Object> replies = new ArrayList<>();
        messenger.sendMessage("test/events", CODEC.encodeMessage("hello"));
        messenger.sendMessageWithReply("test/events", CODEC.encodeMessage(7), replies::add);
        // A message sent from the platform side reaches Dart as channel name and decoded value, in
        // send order.
        assertEquals(asList("test/events", "hello", 7), asList(dart.received.get(0)[0], dart.received.get(0)[1], dart.received.get(1)[1]));
        // Dart sends no answer here, so the reply callback gets null exactly once.
        assertEquals(Collections.singletonList(null), replies);

        // Handlers on a serial task queue run off the caller's thread, one after another, in order.
        List<Object> handled = Collections.synchronizedList(new ArrayList<>());
        // Registered with a task queue from acquireView, so the handler runs on a thread named
        // "message-queue" instead of the caller's thread.
        messenger.setChannelHandler("test/queued", (message, reply) -> {
            handled.add(Thread.currentThread().getName() + CODEC.decodeMessage(message));
            reply.reply(message);
        }, messenger.acquireView(new TaskQueueOptions()));
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 3; i++) {
            // Three messages go straight through the dispatcher; the names recorded must come back
            // in order 0, 1, 2, which shows the queue is serial.
            activity.getFlutterEngine().getDartExecutor().dartMessenger.dispatchMessage("test/queued", CODEC.encodeMessage(i), answers::add);
        }
        assertTrue(Dart.waitFor(() -> answers.size() == 3));
        assertEquals(asList("message-queue0", "message-queue1", "message-queue2"), handled);
        // Once the handler is removed, a call on the channel ends as not implemented.
        messenger.setMessageHandler("test/queued", null);
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("test/queued", "anything", null));
    }

    @Test
    public void pushWithNotificationPayloadIsNotPostedAsDm() {
        // Marks the app's own process as cached, i.e. in the background, where a DM push would
        // normally be posted.
        ActivityManager.RunningAppProcessInfo process =
            new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("conversationId", "c1")
            .putExtra("senderId", "u1").putExtra("senderName", "Ana").putExtra("body", "hi")
            .putExtra("gcm.notification.e", "1").putExtra("gcm.notification.title", "Long");
        // With gcm.notification.e set, d() parses a notification payload whose title comes from
        // gcm.notification.title.
        assertEquals("Long", new PushMessage(push.getExtras()).d().title);
        deliver(push);
        // Such a push posts no DM notification.
        assertEquals(0, manager.getActiveNotifications().length);
        push.removeExtra("gcm.notification.e");
        assertNull(new PushMessage(push.getExtras()).d());
        deliver(push);
        // Without the flag d() is null and the DM path posts exactly one notification.
        assertEquals(1, manager.getActiveNotifications().length);
    }

    /**
     * The service handles the push asynchronously; waiting until it stops itself means the
     * delivery work is done before the caller asserts.
     */
    private static void deliver(Intent push) {
        ServiceController<DmMessagingService> service = Robolectric.buildService(DmMessagingService.class, push).create().startCommand(0, 1);
        assertTrue(Dart.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void readsTypedPayloadValuesAndRejectsBadOnes() {
        NotificationParams params = fcm("gcm.n.sticky", "TRUE", "gcm.notification.local_only", "1", "gcm.n.silent", "yes",
            "gcm.n.count", "12", "gcm.n.priority", "high", "gcm.n.event_time", "1700000000000",
            "gcm.n.light_settings", "[\"#FF0000\", 100, 200]", "gcm.n.vibrate_timings", "[0, 200, \"x\"]", "gcm.n.tags", "[1,");
        // "TRUE" is read case-insensitively, and a gcm.notification. key is found under its gcm.n.
        // name.
        assertTrue(params.getBoolean("gcm.n.sticky") && params.getBoolean("gcm.n.local_only"));
        assertFalse(params.getBoolean("gcm.n.silent"));
        assertEquals(Integer.valueOf(12), params.getInteger("gcm.n.count"));
        // "high" is not a number, so the integer read yields null instead of throwing.
        assertNull(params.getInteger("gcm.n.priority"));
        assertEquals(Long.valueOf(1700000000000L), params.getEventTime());
        // Malformed JSON ("[1,") yields null.
        assertNull(params.getJsonArray("gcm.n.tags"));
        // The color string gains full alpha (0xFFFF0000), followed by on and off times.
        assertArrayEquals(new int[]{0xFFFF0000, 100, 200}, params.getLightSettings());
        // A non-numeric timing reads as 0 instead of failing the whole array.
        assertArrayEquals(new long[]{0, 200, 0}, params.getVibrateTimings());

        assertNull(fcm("gcm.n.event_time", "soon").getEventTime());
        // The test expects null for black, for an array of the wrong length and for an unparsable
        // color.
        assertNull(fcm("gcm.n.light_settings", "[\"#000000\", 1, 2]").getLightSettings());
        assertNull(fcm("gcm.n.light_settings", "[\"#FF0000\", 1]").getLightSettings());
        assertNull(fcm("gcm.n.light_settings", "[\"nocolor\", 1, 2]").getLightSettings());
        // A single timing is refused.
        assertNull(fcm("gcm.n.vibrate_timings", "[100]").getVibrateTimings());
    }

    @Test
    public void localizesThroughStringResourcesAndKeepsAnalyticsExtras() {
        Resources resources = context.getResources();
        String key = "ringtone_default_with_actual";
        // A literal title takes precedence over its localization key.
        assertEquals("Hi", fcm("gcm.n.title", "Hi", "gcm.n.title_loc_key", key).getLocalized(resources, "android", "gcm.n.title"));
        // The key is looked up in the android package and formatted with the JSON arguments,
        // giving "Default (Ana)".
        assertEquals("Default (Ana)", fcm("gcm.n.title_loc_key", key, "gcm.n.title_loc_args", "[\"Ana\"]")
            .getLocalized(resources, "android", "gcm.n.title"));
        // An empty argument list for a string that needs one gives null, as does an unknown key.
        assertNull(fcm("gcm.n.title_loc_key", key, "gcm.n.title_loc_args", "[]").getLocalized(resources, "android", "gcm.n.title"));
        assertNull(fcm("gcm.n.title_loc_key", "no_such_string").getLocalized(resources, "android", "gcm.n.title"));

        NotificationParams params = fcm("google.c.a.c_id", "42", "from", "/topics/x", "gcm.n.title", "T", "google.message_id", "m");
        // Only google.c.a.c_id and from survive; gcm.n.title and google.message_id are removed.
        assertEquals(Set.of("google.c.a.c_id", "from"), params.stripNonSentryKeys().keySet());
        Bundle flagged = new Bundle();
        flagged.putString("gcm.n.e", "true");
        // The test expects the string "true" under gcm.n.e not to mark the bundle as a
        // notification.
        assertFalse(NotificationParams.isNotification(flagged));
    }

    @Test
    public void sentryFramesKeepAtMostHundredOutermostFirst() {
        SentryOptions options = new SentryOptions();
        // The narrower include prefix wins over the broader exclude, so that package is in-app
        // while other "com." classes are not.
        options.addInAppInclude("com.garrinia.");
        options.addInAppExclude("com.");
        StackTraceElement[] trace = new StackTraceElement[150];
        trace[0] = new StackTraceElement("io.sentry.Scopes", "capture", "Scopes.java", 1);
        trace[1] = new StackTraceElement("com.garrinia.app.Native", "run", null, -2);
        // trace[2] stays null to check that a null element is skipped.
        trace[3] = new StackTraceElement("com.other.Lib", "call", "Lib.java", 5);
        trace[4] = new StackTraceElement("io.sentry.samples.Demo", "crash", "Demo.java", 9);
        for (int i = 5; i < trace.length; i++) trace[i] = new StackTraceElement("app.Main", "m" + i, "Main.java", i);
        NotificationParams frames = new NotificationParams(options, 0);

        // false drops io.sentry frames such as trace[0]; 148 frames remain, in reverse order from
        // trace[149] down to trace[1].
        List<r_2> list = frames.buildStackFrames(trace, false);
        // Only the 100 frames nearest the throw point are kept; the reversed list starts at index
        // 48 of 148, which is trace[101], hence "m101" first.
        assertEquals(100, list.size());
        assertEquals("m101", list.get(0).z);
        r_2 inner = list.get(99);
        // Line -2 marks a native frame; the in-app and native flags are both true, and the line
        // number is left null.
        assertEquals(asList("com.garrinia.app.Native", "run", true, true, null), asList(inner.A, inner.z, inner.F, inner.H, inner.B));
        assertEquals(asList("com.other.Lib", false, 5), asList(list.get(98).A, list.get(98).F, list.get(98).B));
        // io.sentry.samples is not filtered out like io.sentry, and matches neither list, so
        // in-app stays null.
        assertEquals(asList("io.sentry.samples.Demo", null), asList(list.get(97).A, list.get(97).F));
        // With true, the io.sentry frame is kept as the innermost one.
        assertEquals("io.sentry.Scopes", ((r_2) frames.buildStackFrames(trace, true).get(99)).A);
        assertNull(frames.buildStackFrames(new StackTraceElement[0], false));
    }

    @Test
    public void sentryProviderGuardAndMixedVersionCheck() {
        // The crash SDK's provider, as the manifest declares it.
        ContentResolver provider = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.garrinia.app.SentryInitProvider/x");
        // At the current SDK level no caller check happens, so the request succeeds.
        assertNull(provider.getType(uri)); // Only API levels 26 to 28 check the caller.
        // SDK_INT is static and shared by later tests, hence the reset in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertThrows(SecurityException.class, () -> provider.query(uri, null, null, null, null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        SentryAndroidOptions options = new SentryAndroidOptions();
        List<String> fatal = new ArrayList<>();
        options.setFatalLogger((level, message, error) -> fatal.add(message));
        io.sentry.IVersionDetector detector = new NotificationParams(options, 0);
        b1_2.d().addPackage("maven:io.sentry:sentry", "8.1.0");
        b1_2.d().addPackage("maven:io.sentry:sentry-android-core", "8.1.0");
        // With matching versions across the packages, j() reports no mismatch.
        assertFalse(detector.j());
        b1_2.d().addPackage("maven:io.sentry:sentry-android-core", "7.0.0");
        // A mismatch is reported through the fatal logger, twice here.
        assertTrue(detector.j());
        assertEquals(2, fatal.size());
        // Restores the version, since the registry reached through b1_2.d() outlives this test.
        b1_2.d().addPackage("maven:io.sentry:sentry-android-core", "8.1.0");
    }

    @Test
    public void cachedEnvelopeSenderSendsEnvelopesOrRefuses() throws IOException {
        File dir = folder.newFolder("cache");
        File envelope = new File(dir, "1.envelope");
        Files.writeString(envelope.toPath(), "{}\n{}");
        File other = folder.newFile("cache/notes.txt");
        SentryAndroidOptions options = new SentryAndroidOptions();
        options.setCacheDirPath(dir.getPath());
        List<Object> out = new ArrayList<>();
        options.setLogger((level, message, error) -> out.add(level + " " + message));
        IScopes scopes = new IScopes() {
            @Override public void endSession() { }
            @Override public SentryOptions getOptions() { return options; }
            @Override public void captureEnvelope(Object e) { out.add(e); }
        };

        io.sentry.G0_2 factory = new NotificationParams(new io.sentry.android.core.q_2(options), 0);
        // q builds a task; only running it sends the envelope.
        factory.q(scopes, options).run();
        assertTrue(out.contains("{}\n{}"));
        // A sent envelope file is deleted, while a file without the envelope suffix stays.
        assertFalse(envelope.exists());
        assertTrue(other.exists());
        // With no cache directory, q returns null and logs an error.
        assertNull(new NotificationParams(new io.sentry.android.core.q_2(new SentryAndroidOptions()), 0).q(scopes, options));
        assertTrue(out.contains("ERROR No cache dir path is defined in options."));
        assertThrows(IllegalArgumentException.class, () -> factory.q(null, options));
    }

    @Test
    public void imageDecodeGsonContextsCacheCreatorAndKeycaps() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DecodeRequest request = new DecodeRequest();
        // Decoding also writes the image's size, 3 by 2, into the request.
        Bitmap decoded = new NotificationParams(request, 0).decodeImage(ByteBuffer.wrap(png.toByteArray()), request);
        assertEquals(asList(3, 2, 3, 2), asList(decoded.getWidth(), decoded.getHeight(), request.width, request.height));

        NotificationParams gson = new NotificationParams(new com.google.gson.internal.bind.TreeTypeAdapter(new com.google.gson.j_2()), 0);
        // X turns the array into a tree that prints as JSON, and D reads it back into int[].
        com.google.gson.o_2 tree = ((com.google.gson.u_2) gson).X(new int[]{1, 2});
        assertEquals("[1,2]", tree.toString());
        assertArrayEquals(new int[]{1, 2}, (int[]) ((com.google.gson.m_2) gson).D(tree, int[].class));

        settings.CacheSettings cache = new settings.CacheSettings();
        creation.Creator creator = new NotificationParams(new pairs.ValuePair(cache, null), 0);
        // The created entry gets the settings held as the pair's first element.
        assertSame(cache, ((caching.CacheEntry) creator.create()).settings);

        // Digits, # and * are keys on the dial pad; +, letters and / are not.
        for (char key : "09#*".toCharArray()) assertTrue(NotificationParams.isDialpadKey(key));
        for (char key : "+a/".toCharArray()) assertFalse(NotificationParams.isDialpadKey(key));
    }

    @Test
    public void billingOfferResultGoesToReceiverAndAlwaysFinishes() {
        ProxyBillingActivityV2 proxy = Robolectric.buildActivity(ProxyBillingActivityV2.class).create().get();
        List<Object> received = new ArrayList<>();
        proxy.S = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                received.add(code + " " + data.getString("token"));
            }
        };
        // (Object): an Activity is a Context, and that constructor would not take it as target.
        ActivityResultCallback callback = new NotificationParams((Object) proxy, 0);
        // -1 is RESULT_OK; the receiver gets RESPONSE_CODE 0 and the token, and the activity
        // finishes.
        callback.onOfferResult(new ActivityResult(-1, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("token", "t1")));
        assertEquals(asList("0 t1"), received);
        assertTrue(proxy.isFinishing());

        ProxyBillingActivityV2 cancelled = Robolectric.buildActivity(ProxyBillingActivityV2.class).create().get();
        ShadowLog.clear();
        // A cancelled result with no data still finishes the activity, and logs response code 6.
        new NotificationParams((Object) cancelled, 0).onOfferResult(new ActivityResult(0, null));
        assertTrue(cancelled.isFinishing());
        assertEquals("External offer dialog finished with resultCode: 0 and billing's responseCode: 6",
            ShadowLog.getLogsForTag("ProxyBillingActivityV2").get(1).msg);
    }

    /**
     * Returns whatever the callback delivered during loadData, data or exception, or null if
     * nothing came back synchronously.
     */
    private static Object load(e_2 fetcher) {
        Object[] out = new Object[1];
        fetcher.loadData(new e_2.DataCallback() {
            @Override public void onDataReady(Object data) { out[0] = data; }
            @Override public void onLoadFailed(Exception e) { out[0] = e; }
        });
        return out[0];
    }

    @Test
    public void glideLoadersForAssetsFilesResourceIdsAndDataUrls() throws IOException {
        MultiModelLoaderFactory registry = new MultiModelLoaderFactory();
        registry.append(Uri.class, InputStream.class, new NotificationParams(context.getAssets(), 14));
        registry.append(Uri.class, InputStream.class, new NotificationParams(context.getContentResolver(), 16));
        registry.append(String.class, InputStream.class, new NotificationParams(19));
        List<Uri> asked = new ArrayList<>();
        registry.append(Uri.class, AssetFileDescriptor.class, r -> new com.bumptech.glide.load.model.UriLoader(uri -> {
            asked.add(uri);
            return null;
        }));
        // Kind 15 maps a resource id to an android.resource URI and asks the Uri loader registered
        // above, which records the URI.
        registry.append(Integer.class, AssetFileDescriptor.class, new NotificationParams(context.getResources(), 15));

        ModelLoader uris = registry.build(Uri.class, InputStream.class);
        assertTrue(((InputStream) load(uris.buildFetcher(Uri.parse("file:///android_asset/geoid_map/README.md")))).read() > 0);
        // A missing asset comes back through onLoadFailed as an IOException.
        assertTrue(load(uris.buildFetcher(Uri.parse("file:///android_asset/none.png"))) instanceof IOException);
        File file = folder.newFile("a.txt");
        Files.writeString(file.toPath(), "abc");
        assertEquals("abc", new String(((InputStream) load(uris.buildFetcher(Uri.fromFile(file)))).readAllBytes()));

        ModelLoader ids = registry.build(Integer.class, AssetFileDescriptor.class);
        ids.buildFetcher(com.garrinia.app.R.drawable.ic_notification);
        assertEquals(asList(Uri.parse("android.resource://com.garrinia.app/drawable/ic_notification")), asked);
        // An id with no resource gives no fetcher at all.
        assertNull(ids.buildFetcher(0x7f0effff));

        ModelLoader dataUrls = registry.build(String.class, InputStream.class);
        // "AAEC" is base64 for bytes 0, 1, 2.
        assertArrayEquals(new byte[]{0, 1, 2}, ((InputStream) load(dataUrls.buildFetcher("data:image/png;base64,AAEC"))).readAllBytes());
        // Without ;base64 the URL is refused with IllegalArgumentException.
        assertTrue(load(dataUrls.buildFetcher("data:image/png,AAEC")) instanceof IllegalArgumentException);
    }

    @Test
    public void componentGraphBuildsOneComponentWithSerialQueue() {
        provision.InstanceProvider graph = new NotificationParams(context, 18);
        Component component = ((ComponentHandle) graph.getPlatformView()).component;
        assertSame(context, component.context);
        // A second call returns the same component, so the graph builds it only once.
        assertSame(component, ((ComponentHandle) graph.getPlatformView()).component);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        component.queue.execute(() -> ran.add(Thread.currentThread().getName()));
        assertTrue(Dart.waitFor(() -> ran.contains("component-worker")));
    }

    /** A listener that records each call as its method name and arguments (and answers true where asked). */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // The handler returns the Boolean from calls.add, true, as each call's result, so this
        // only suits interfaces whose methods return void or boolean; any other primitive return
        // type would throw ClassCastException.
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
            (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : asList(args)))));
    }

    @Test
    public void actionMenuCallbackClosesRootAndForwards() {
        MenuBuilder root = new MenuBuilder();
        SubMenuBuilder sub = new SubMenuBuilder(root, "item");
        List<String> told = new ArrayList<>();
        androidx.appcompat.widget.b_2 presenter = new androidx.appcompat.widget.b_2(root, recorder(MenuPresenter.Callback.class, told));
        MenuPresenter.Callback callback = new NotificationParams(presenter, 0);
        // The root menu is not a submenu, so it is not forwarded and false is returned.
        assertFalse(callback.onSubMenuSelected(root));
        assertTrue(callback.onSubMenuSelected(sub));
        // Closing a submenu closes the root with it and forwards the close call.
        callback.onMenuClosed(sub, true);
        assertTrue(root.closed);
        assertEquals(asList("onSubMenuSelected" + asList(sub), "onMenuClosed" + asList(sub, true)), told);
        // With presenter.z cleared, selection returns false; the close call must just not throw.
        presenter.z = null;
        assertFalse(callback.onSubMenuSelected(sub));
        callback.onMenuClosed(root, false);
    }

    @Test
    public void videoGraphListenerRepostsEventsOnItsExecutor() {
        List<Runnable> posted = new ArrayList<>();
        List<String> events = new ArrayList<>();
        PlaybackController graph = new PlaybackController(posted::add, recorder(PlayerListener.class, events));
        PlayerListener listener = new NotificationParams(graph, 0);
        VideoFrameProcessingException error = new VideoFrameProcessingException("boom");
        listener.onSizeChanged(640, 360);
        listener.onPositionChanged(0, false);
        listener.onPositionChanged(33, true);
        listener.setTextScaleFactor(30f);
        listener.dispatchEvent(error);
        listener.flushQueue();
        // Nothing reaches the listener until the executor runs the posted tasks, though the
        // position and its reset flag are updated at once.
        assertTrue(events.isEmpty());
        assertTrue(graph.positionReset);
        assertEquals(33, graph.position);
        posted.forEach(Runnable::run);
        // Posted events replay in the order they were received, with their arguments unchanged.
        assertEquals(asList("onSizeChanged[640, 360]", "onPositionChanged[0, false]", "onPositionChanged[33, true]",
            "setTextScaleFactor[30.0]", "dispatchEvent" + asList(error), "flushQueue"), events);
        ((NotificationParams) listener).release();
        assertTrue(graph.released);
    }

    @Test
    public void loggerThresholdAndShortBufferPool() {
        NotificationParams log = new NotificationParams("Tagged", 0);
        try {
            // logLevel is static, so the finally block resets it for other tests.
            NotificationParams.logLevel = 2;
            // Level 2 drops info and anything above 3; "warn" logs at priority 5 (WARN) and
            // "error" at 6 (ERROR).
            log.logInfo("quiet");
            log.log(2, null, "warn");
            log.log(3, new Exception(), "error");
            log.log(4, null, "beyond");
            NotificationParams.logLevel = 0;
            // At level 0, debug output is logged at priority 2 (VERBOSE).
            log.logDebug("verbose");
        } finally {
            NotificationParams.logLevel = 0;
        }
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tagged")) lines.add(item.type + item.msg);
        assertEquals(asList("5warn", "6error", "2verbose"), lines);

        NotificationParams pool = new NotificationParams(3);
        // Buffers are direct and in native byte order, and pooled per key.
        ShortBuffer mic = pool.getShortBuffer(4, "mic");
        assertTrue(mic.isDirect() && mic.order() == ByteOrder.nativeOrder());
        mic.put((short) 7).put((short) 8);
        // A request that fits reuses the pooled buffer, reset to position 0 with the limit at the
        // new size; its contents are kept, so 7 is still there.
        ShortBuffer again = pool.getShortBuffer(2, "mic");
        assertSame(mic, again);
        assertEquals(asList(0, 2, 7), asList(again.position(), again.limit(), (int) again.get(0)));
        // A larger request replaces the buffer, and a different key gets a buffer of its own.
        assertNotSame(mic, pool.getShortBuffer(8, "mic"));
        assertNotSame(pool.getShortBuffer(8, "mic"), pool.getShortBuffer(8, "speaker"));
    }
}
