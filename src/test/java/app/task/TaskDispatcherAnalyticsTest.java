/*
 * Checks the analytics work that TaskDispatcher routes to. A conversions gateway turns app events
 * into POSTs, a legacy PostHog queue is flushed in batches, push tokens are registered with
 * Firebase, and view scanning and codeless indexing run behind CrashGuard. The gateway and
 * CrashGuard are static, so clearSharedState runs around every test to empty the buffer, reset the
 * retries and crash flags, and route config logging into the logged list. LocalServer records each
 * request so method, path and body can be read back. Hosts under .invalid force a lookup failure.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsConfig;
import analytics.BatchApi;
import analytics.LegacyQueue;
import analytics.QueueFile;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.safety.CrashGuard;
import capi.ConversionsGateway;
import com.posthog.internal.PostHogLogger;
import com.posthog.internal.PostHogNetworkStatus;
import common.EntryKey;
import com.google.firebase.events.Event;
import fbevents.ConversionsRequest;
import fbevents.EventFlusher;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.FirebaseApp;
import indexing.CodelessIndexer;
import integration.PushTokenRegistrar;
import integration.RegistrarSettings;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import queuefile.QueueFileBuilder;
import testsupport.LocalServer;
import viewtracking.ActivityViewScanner;
import viewtracking.ViewTracker;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherAnalyticsTest {
    /**
     * This is a singleton, so events buffered in one test would reach the next one unless they are
     * cleared.
     */
    private final ConversionsGateway gateway = ConversionsGateway.INSTANCE;
    /**
     * Holds every message given to the config logger, in arrival order, so tests can assert on
     * exact sequences.
     */
    private final List<String> logged = new ArrayList<>();
    private final AnalyticsConfig config = new AnalyticsConfig();

    /**
     * Running both before and after each test keeps a failing test's buffered events, retries or
     * crash flags from affecting any other test. The logger is set again each time so messages
     * reach this instance's list.
     */
    @Before
    @After
    public void clearSharedState() {
        gateway.bufferedEvents().clear();
        gateway.setRetries(0);
        CrashGuard.reset();
        config.setLogger(new PostHogLogger() {
            @Override public void log(String message) { logged.add(message); }
            @Override public boolean isEnabled() { return true; }
        });
    }

    private static ConversionsRequest request(String graphPath, JSONObject parameters) {
        return new ConversionsRequest(graphPath, parameters, null);
    }

    /**
     * Parses the body of the request at the given arrival index and returns its data array.
     */
    private static JSONArray sentEvents(LocalServer server, int index) throws Exception {
        return new JSONObject(server.requests.get(index).body).getJSONArray("data");
    }

    @Test
    public void flushPostsInstallAndCustomEventsToTheConversionsApi() throws Exception {
        try (LocalServer server = new LocalServer()) {
            gateway.configure("42", server.url(), "secret");
            EventFlusher flusher = new EventFlusher();
            flusher.add(request("1/activities", new JSONObject().put("event", "MOBILE_APP_INSTALL").put("install_timestamp", 17)
                .put("anon_id", "A1").put("ud", "{\"em\":\"hash\"}").put("advertiser_tracking_enabled", true)
                .put("data_processing_options", "[]").put("other", "x")));
            flusher.add(request("1/activities", new JSONObject().put("event", "CUSTOM_APP_EVENTS").put("custom_events",
                "[{\"_eventName\":\"fb_mobile_purchase\",\"_logTime\":18,\"fb_currency\":\"USD\",\"_valueToSum\":\"4.5\"}]")));
            flusher.flush();

            assertEquals("POST /capi/42/events secret", server.requests.get(0).method + " " + server.requests.get(0).path
                + " " + new JSONObject(server.requests.get(0).body).getString("accessKey"));
            assertEquals("{\"action_source\":\"app\",\"user_data\":{\"anon_id\":\"A1\",\"em\":\"hash\"},"
                + "\"app_data\":{\"advertiser_tracking_enabled\":true},\"data_processing_options\":\"[]\","
                + "\"event_name\":\"MobileAppInstall\",\"event_time\":17}", sentEvents(server, 0).getString(0));
            // For custom events the fb_ prefix is removed from the field names and _valueToSum
            // becomes the number value. Empty user_data and app_data objects are still sent.
            assertEquals("{\"action_source\":\"app\",\"user_data\":{},\"app_data\":{},\"event_name\":\"Purchase\","
                + "\"event_time\":18,\"custom_data\":{\"currency\":\"USD\",\"value\":4.5}}", sentEvents(server, 1).getString(0));
            assertTrue(gateway.bufferedEvents().isEmpty());
        }
    }

    @Test
    public void bufferKeepsTheNewestThousandAndSendsTenAtATime() throws Exception {
        try (LocalServer server = new LocalServer()) {
            gateway.configure("42", server.url(), "secret");
            // 995 buffered events plus 10 new ones make 1005. Trimming to the newest 1000 drops n
            // 0 to 4. The ten oldest left, n 5 to 14, are sent, which leaves 990: the first is n
            // 15 and the last is the final new event e9.
            for (int i = 0; i < 995; i++) gateway.bufferedEvents().add(Map.<String, Object>of("n", i));
            JSONArray events = new JSONArray();
            for (int i = 0; i < 10; i++) events.put(new JSONObject().put("_eventName", "e" + i).toString());
            new TaskDispatcher(request("1/activities", new JSONObject().put("event", "CUSTOM_APP_EVENTS")
                .put("custom_events", events.toString())), 9).run();

            JSONArray sent = sentEvents(server, 0);
            assertEquals("10 5 14", sent.length() + " " + sent.getJSONObject(0).get("n") + " " + sent.getJSONObject(9).get("n"));
            List<Map<String, Object>> left = gateway.bufferedEvents();
            assertEquals("990 15 e9", left.size() + " " + left.get(0).get("n") + " " + left.get(989).get("event_name"));
        }
    }

    @Test
    public void badRequestsSendNothingAndAnUnknownHostKeepsTheBatch() throws Exception {
        try (LocalServer server = new LocalServer()) {
            gateway.configure("42", server.url(), "secret");
            JSONObject install = new JSONObject().put("event", "MOBILE_APP_INSTALL").put("install_timestamp", 1);
            // These requests have a path without a slash, a null path, null parameters, an
            // unsupported event, and an install with no timestamp. Each is expected to send
            // nothing and buffer nothing.
            for (ConversionsRequest bad : List.of(request("no-slash", install), request(null, install), request("1/a", null),
                request("1/a", new JSONObject().put("event", "OTHER")), request("1/a", new JSONObject().put("event", "MOBILE_APP_INSTALL")))) {
                new TaskDispatcher(bad, 9).run();
            }
            assertEquals(0, server.requests.size());
            assertTrue(gateway.bufferedEvents().isEmpty());

            // An unknown host answers as 503, after which the batch goes back into the buffer for a retry.
            gateway.configure("42", "http://capi.invalid", "secret");
            new TaskDispatcher(request("1/activities", install), 9).run();
            // The buffer was empty before this call, so the re-queued install sits at index 0.
            assertEquals("MobileAppInstall", gateway.bufferedEvents().get(0).get("event_name"));
        }
    }

    /**
     * Points the config at a fresh directory with batches of two, then writes each string as one
     * legacy-format entry in a file named after the API key. The queue is closed before the flush
     * opens it.
     */
    private File legacyFile(String... entries) throws Exception {
        File dir = Files.createTempDirectory("legacy").toFile();
        config.setApiKey("phc");
        config.setLegacyStoragePath(dir.getPath());
        config.setMaxBatchSize(2);
        QueueFileBuilder builder = new QueueFileBuilder(new File(dir, "phc.tmp"), 2);
        builder.setLegacy(true);
        try (QueueFile queue = builder.build()) {
            for (String entry : entries) queue.add(entry.getBytes(StandardCharsets.UTF_8));
        }
        return new File(dir, "phc.tmp");
    }

    private void flushLegacy() {
        // Case 11 sends the legacy queue through a BatchApi built on the same config, so host,
        // batch size and network status all come from config.
        new TaskDispatcher(new LegacyQueue(config, new BatchApi(config)), 11).run();
    }

    /**
     * Opens the file again so the count reflects what the flush left on disk.
     */
    private static int entriesIn(File file) throws Exception {
        try (QueueFile queue = new QueueFile(file)) {
            return queue.getSize();
        }
    }

    private static String event(String name) {
        return "{\"event\":\"" + name + "\",\"distinct_id\":\"u1\"}";
    }

    @Test
    public void legacyQueueIsSentInBatchesAndCorruptEntriesAreDropped() throws Exception {
        try (LocalServer server = new LocalServer()) {
            config.setHost(server.url());
            // With batches of two: a and b go together, c is paired with the corrupt entry, and
            // null is paired with d. Dropping the unreadable entries gives the requests ab, c and
            // d.
            File file = legacyFile(event("a"), event("b"), event("c"), "{corrupt", "null", event("d"));
            flushLegacy();

            StringBuilder batches = new StringBuilder();
            for (LocalServer.Request sent : server.requests) {
                JSONArray batch = new JSONObject(sent.body).getJSONArray("batch");
                batches.append(sent.path);
                for (int i = 0; i < batch.length(); i++) batches.append(batch.getJSONObject(i).getString("event"));
            }
            assertEquals("/batchab/batchc/batchd", batches.toString());
            // Every entry is removed once sent, including the corrupt ones.
            assertEquals(0, entriesIn(file));
        }
    }

    @Test
    public void legacyFlushStopsOfflineAndDeletesOnlyRejectedBatches() throws Exception {
        File file = legacyFile(event("a"), event("b"), event("c"));
        config.setNetworkStatus(new PostHogNetworkStatus() {
            @Override public boolean isConnected() { return false; }
            @Override public void register(Function0<Unit> callback) { }
            @Override public void unregister() { }
        });
        // A disconnected status stops the flush before any request is made and logs a single
        // message.
        flushLegacy();
        assertEquals(List.of("Network isn't connected."), logged);
        config.setNetworkStatus(null);

        // A host that cannot be found is a network failure: the batch stays for a later flush.
        config.setHost("http://posthog.invalid");
        flushLegacy();
        // All three entries remain after the lookup failure.
        assertEquals(3, entriesIn(file));
        assertTrue(logged.get(1).startsWith("Flushing legacy events failed: java.net.UnknownHostException"));

        // A rejected batch is deleted, and the flush stops there.
        try (LocalServer server = new LocalServer()) {
            server.status = 400;
            config.setHost(server.url());
            flushLegacy();
            // The first batch of two is rejected and deleted, no second request is made, and one
            // entry is left.
            assertEquals(1, server.requests.size());
            assertEquals(1, entriesIn(file));
            assertTrue(logged.get(2).startsWith("Flushing legacy events failed: analytics.ApiException"));
        }
    }

    @Test
    public void pushTokenRegistrationLogsEachEarlyExitAndMessagingAutoInitStartsSync() {
        Context context = RuntimeEnvironment.getApplication();
        // A messaging class name that cannot be loaded gives the first log message.
        new PushTokenRegistrar(new RegistrarSettings(config, "no.such.Messaging")).register();
        PushTokenRegistrar registrar = new PushTokenRegistrar(new RegistrarSettings(config, FirebaseMessaging.class.getName()));
        // Before Firebase is initialized, registration logs an IllegalStateException message. It
        // is checked by prefix at the end and then removed from the list.
        registrar.register();
        // A blank project id is reported as missing.
        FirebaseApp.initializeApp(context, new FirebaseApp.Options(" ", null));
        try {
            registrar.register();
            FirebaseApp.getInstance().delete();
            FirebaseApp.initializeApp(context, new FirebaseApp.Options("proj", null));
            // With project proj, fetching the token fails with SERVICE_NOT_AVAILABLE, and that
            // failure is logged.
            registrar.register();

            // Messaging auto-init (id 19, built from an event-bus subscription) starts a token sync only when enabled.
            EntryKey.AutoInit autoInit = new EntryKey.AutoInit(FirebaseMessaging.getInstance(), true);
            // The loop runs once enabled and once disabled, and only the enabled pass starts a
            // sync, so the count is 1.
            for (boolean enabled : new boolean[]{true, false}) {
                autoInit.setEnabled(enabled);
                new TaskDispatcher(new AbstractMap.SimpleEntry<>(new EntryKey(autoInit), "subscriber"), new Event(Object.class, null)).run();
            }
            assertEquals(1, FirebaseMessaging.getInstance().getSyncStarts().get());

            Bundle metaData = new Bundle();
            // With this metadata flag set, registration logs that it is registering the
            // Installation ID for proj. The token is then expected to be 22 characters long.
            metaData.putBoolean("firebase_messaging_installation_id_enabled", true);
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
            registrar.register();
        } finally {
            FirebaseApp.getInstance().delete();
        }
        assertEquals("22 proj", registrar.getToken().length() + " " + registrar.getProjectId());
        assertTrue(logged.get(1).startsWith("Firebase is not initialized, skipping push token registration: java.lang.IllegalStateException"));
        logged.remove(1);
        assertEquals(List.of("Firebase Messaging not found on the classpath, skipping push token registration.",
            "Firebase project id is missing, skipping push token registration.",
            "Failed to get push token: java.io.IOException: SERVICE_NOT_AVAILABLE.",
            "Registering Firebase Installation ID for project proj."), logged);
    }

    @Test
    public void codelessIndexingAndViewScanningRunBehindTheCrashShield() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        int[] failing = {0};
        TextView broken = new TextView(activity) {
            @Override public CharSequence getText() {
                if (failing[0] == 1) throw new IllegalStateException("broken view");
                if (failing[0] == 2) throw new StackOverflowError("broken view");
                return super.getText();
            }
        };
        EditText password = new EditText(activity);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only the Buy now view is expected to be attached. The password field, the view with no
        // text, the 301-character text and the broken view, whose text is empty at this point, are
        // all skipped.
        List<TextView> views = List.of(new TextView(activity), password, new TextView(activity), new TextView(activity), broken);
        views.get(0).setText("Buy now");
        password.setText("secret");
        views.get(3).setText("x".repeat(301));
        for (TextView view : views) root.addView(view);
        activity.setContentView(root);

        ViewTracker.attachments.clear();
        new ActivityViewScanner(activity).scan();
        List<Object> attached = new ArrayList<>();
        for (ViewTracker.Attachment attachment : ViewTracker.attachments) attached.add(attachment.getView().get());
        assertTrue(attached.contains(views.get(0)));
        for (TextView skipped : views.subList(1, 5)) assertFalse(attached.contains(skipped));
        // An exception while scanning is ignored; an Error marks the scanner as crashing.
        failing[0] = 1;
        new ActivityViewScanner(activity).scan();
        assertFalse(CrashGuard.isCrashing(ActivityViewScanner.class));
        failing[0] = 2;
        new ActivityViewScanner(activity).scan();
        assertTrue(CrashGuard.isCrashing(ActivityViewScanner.class));
        failing[0] = 0;

        List<JSONObject> uploads = new ArrayList<>();
        // The upload succeeds on the first call and throws on any later call, so the second
        // indexing run fails.
        CodelessIndexer indexer = new CodelessIndexer(activity, tree -> {
            if (!uploads.isEmpty()) throw new IllegalStateException("upload failed");
            uploads.add(tree);
            return Unit.INSTANCE;
        });
        new TaskDispatcher(indexer, 10).run();
        assertEquals("Activity", uploads.get(0).optString("screenname"));
        new TaskDispatcher(indexer, 10).run();
        // The failed upload marks the indexer as crashing, and after that a further run uploads
        // nothing.
        assertTrue(CrashGuard.isCrashing(CodelessIndexer.class));
        uploads.clear();
        new TaskDispatcher(indexer, 10).run();
        assertTrue(uploads.isEmpty());
    }
}
