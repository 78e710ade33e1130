/*
 * Robolectric tests that drive DmMessagingService with push intents and DmReplyReceiver with
 * inline replies, against a LocalServer that serves a PNG avatar and records each request. dm
 * builds a payload whose avatar and reply URLs point at that server. deliver starts the service
 * and waits until it stops itself. posted finds a notification by its tag, which is the
 * conversation id. reply fires the reply action's PendingIntent the way the system does, and
 * replyFinished polls the receiver's async result so the asserts run only after the reply is done.
 */
package com.garrinia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import app.common.MessageStore;
import io.flutter.plugin.common.MethodCall;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import testsupport.Dart;
import testsupport.LocalServer;

/** The DM jobs as the start plays them: pushes delivered to the service, the inline reply fired, a new token. */
@RunWith(RobolectricTestRunner.class)
public class DmMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a test in Robolectric's sandbox.
        S8.a_2.a = null;
        io.flutter.plugins.firebase.messaging.FlutterFirebaseTokenLiveData.setInstance(null);
        // A new server per test keeps the request list empty at the start, so index 0 is this
        // test's first fetch.
        server = new LocalServer();
        // A real 4x4 PNG lets the avatar decode into an icon. The 404 test checks the fallback
        // when it doesn't.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        server.response = png.toByteArray();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void pushPostsTheConversationWithAvatarOpenIntentAndReplyAction() {
        // Going to the background comes first, because a push to an unlocked app in front posts
        // nothing.
        toBackground();
        Bundle first = dm("c1", "Are you live tonight?");
        first.putString("google.message_id", "m-1");
        deliver(first);
        Intent open = shadowOf(posted("c1").getNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The message is stored under the id the open intent carries, for the messaging plugin to find.
        assertEquals("m-1", open.getStringExtra("google.message_id"));
        assertEquals("Are you live tonight?", MessageStore.instance().get("m-1").b().get("body"));
        // The second push has the same conversation id, so it joins the first in one notification
        // instead of adding a second one.
        deliver(dm("c1", "At nine?"));

        Notification n = posted("c1").getNotification();
        assertEquals("Ana", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<Notification.MessagingStyle.Message> messages = messages(n);
        assertEquals(2, messages.size());
        assertEquals("Are you live tonight?", messages.get(0).getText().toString());
        assertEquals("Ana", messages.get(1).getSenderPerson().getName().toString());
        assertNotNull(messages.get(1).getSenderPerson().getIcon());
        // The avatar download is the first request the server sees in this test.
        assertTrue(server.requests.get(0).path.endsWith("/avatar.png"));
        Notification.Action reply = n.actions[0];
        assertEquals("dm_reply_text", reply.getRemoteInputs()[0].getResultKey());
        // The reply PendingIntent must be mutable so the system can fill the typed text into it.
        assertTrue((shadowOf(reply.actionIntent).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
    }

    @Test
    public void messagesThatShowNothing() {
        // The app is in front and the screen unlocked: Dart shows the message itself.
        deliver(dm("c1", "in front"));
        Bundle withNotification = dm("c2", "has a notification payload");
        // This key marks a push that also carries a notification payload, which the service leaves
        // alone.
        withNotification.putString("gcm.n.e", "1");
        // The empty body is the only thing that sets c3 apart from a push that gets shown.
        Bundle notDm = dm("c3", "");
        toBackground();
        deliver(withNotification);
        deliver(notDm);
        // Zero active notifications means all three pushes were dropped.
        assertEquals(0, context.getSystemService(NotificationManager.class).getActiveNotifications().length);
    }

    @Test
    public void shownWhenLockedAndWithoutAvatarWhenItFails() {
        // The test never goes to the background, so the app counts as in front; the locked
        // keyguard alone makes the push show.
        shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The failing avatar fetch must still post the message, only without a sender icon.
        server.status = 404;
        deliver(dm("c1", "locked"));
        Notification.MessagingStyle.Message message = messages(posted("c1").getNotification()).get(0);
        assertEquals("locked", message.getText().toString());
        assertNull(message.getSenderPerson().getIcon());
    }

    @Test
    public void inlineReplySendsToItsConversationAndRepostsQuietly() throws Exception {
        toBackground();
        deliver(dm("c1", "Are you live tonight?"));
        // A second conversation must not take over the first one's reply action.
        deliver(dm("c2", "other"));
        // The surrounding spaces must be trimmed before sending, as the body check below expects.
        reply("c1", "  Yes, at nine!  ");
        assertTrue(Dart.waitFor(this::replyFinished));

        // The reply is the last request, since the avatar fetches came earlier.
        LocalServer.Request sent = server.requests.get(server.requests.size() - 1);
        assertEquals("POST", sent.method);
        assertTrue(sent.path.endsWith("/reply/c1"));
        // The token is c1's own replyToken, which proves the c2 push did not overwrite c1's reply
        // data.
        assertEquals("Bearer t-c1", sent.authorization);
        assertTrue(sent.body, sent.body.contains("\"conversationId\":\"c1\"") && sent.body.contains("\"text\":\"Yes, at nine!\""));
        Notification n = posted("c1").getNotification();
        List<Notification.MessagingStyle.Message> messages = messages(n);
        assertEquals(2, messages.size());
        // A null sender person marks the reposted message as the user's own.
        assertNull(messages.get(1).getSenderPerson());
        assertEquals("Yes, at nine!", messages.get(1).getText().toString());
        // Only-alert-once keeps the repost from sounding or vibrating again.
        assertTrue((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }

    @Test
    public void replyCheckedPaths() throws Exception {
        toBackground();
        deliver(dm("c1", "hello"));
        int requests = server.requests.size();
        Notification before = posted("c1").getNotification();
        // Blank text must be dropped without a request.
        reply("c1", "   ");
        // This intent carries reply text but no conversation data, so the receiver must ignore it
        // too.
        Intent noData = new Intent(context, DmReplyReceiver.class);
        Bundle values = new Bundle();
        values.putCharSequence("dm_reply_text", "text");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("dm_reply_text").build()}, noData, values);
        context.sendBroadcast(noData);
        // Idling the main looper delivers the broadcast before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Neither rejected reply made the receiver go async.
        assertFalse(shadowOf(receiver()).wentAsync());
        assertEquals(requests, server.requests.size());
        // The same notification object means the conversation was not reposted.
        assertSame(before, posted("c1").getNotification());

        // A failed send still re-posts the conversation, so the reply field stops spinning, and finishes.
        server.status = 500;
        reply("c1", "lost");
        assertTrue(Dart.waitFor(this::replyFinished));
        assertEquals(requests + 1, server.requests.size());
        assertNotSame(before, posted("c1").getNotification());
    }

    @Test
    public void newTokensAndForegroundMessagesReachDartOnTheMessagingChannel() {
        // Starting the Flutter app gives a Dart helper that records method calls on each channel.
        Dart dart = new Dart(Dart.startApp().getFlutterEngine());
        // The token refresh goes through the same service path as pushes.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-2"));
        assertTrue(Dart.waitFor(() -> !dart.callsOn("plugins.flutter.io/firebase_messaging").isEmpty()));
        MethodCall call = dart.callsOn("plugins.flutter.io/firebase_messaging").get(0);
        assertEquals("Messaging#onTokenRefresh", call.method);
        assertEquals("tok-2", call.arguments);

        // Without toBackground the app is in front, so the broadcast is forwarded to Dart as
        // onMessage.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
            .putExtra("google.message_id", "m9").putExtra("text", "hey"));
        assertTrue(Dart.waitFor(() -> dart.callsOn("plugins.flutter.io/firebase_messaging").size() > 1));
        call = dart.callsOn("plugins.flutter.io/firebase_messaging").get(1);
        // Dart receives only the data map, without google.message_id.
        assertEquals(List.of("Messaging#onMessage", Map.of("text", "hey")), List.of(call.method, call.arguments));
    }

    /**
     * The token is "t-" plus the conversation id, so a request shows which conversation's data it
     * used.
     */
    private Bundle dm(String conversationId, String body) {
        Bundle data = new Bundle();
        data.putString("conversationId", conversationId);
        data.putString("senderId", "u7");
        data.putString("senderName", "Ana");
        data.putString("body", body);
        data.putString("avatarUrl", server.url() + "/avatar.png");
        data.putString("replyUrl", server.url() + "/reply/" + conversationId);
        data.putString("replyToken", "t-" + conversationId);
        return data;
    }

    private void deliver(Bundle extras) {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras));
    }

    /** As Firebase does: an intent to the service, handled on its worker, which stops the service when done. */
    private void deliver(Intent intent) {
        // Waiting until the service stops itself ensures its worker has finished before anything
        // is asserted.
        ServiceController<DmMessagingService> service = Robolectric.buildService(DmMessagingService.class, intent).create().startCommand(0, 1);
        assertTrue(Dart.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    private void toBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        // Cached importance makes the app count as not in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    private StatusBarNotification posted(String conversationId) {
        for (StatusBarNotification n : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Each conversation's notification is tagged with its id; with no match the helper
            // fails the test.
            if (conversationId.equals(n.getTag())) return n;
        }
        throw new AssertionError("no notification for " + conversationId);
    }

    private static List<Notification.MessagingStyle.Message> messages(Notification n) {
        // The messaging style stores its messages as a bundle array under EXTRA_MESSAGES.
        return Notification.MessagingStyle.Message.getMessagesFromBundleArray(n.extras.getParcelableArray(Notification.EXTRA_MESSAGES));
    }

    /** Types the text into the conversation's reply action and sends it, as the system does. */
    private void reply(String conversationId, String text) throws Exception {
        // The reply action is the first action on the notification.
        Notification.Action action = posted(conversationId).getNotification().actions[0];
        Bundle values = new Bundle();
        values.putCharSequence("dm_reply_text", text);
        Intent results = new Intent();
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), results, values);
        // The results intent is merged into the mutable PendingIntent on send, as the system does
        // with typed text.
        action.actionIntent.send(context, 0, results);
    }

    private BroadcastReceiver receiver() {
        // findFirst().get() fails the test if no DmReplyReceiver has been registered.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
            .map(w -> w.broadcastReceiver).filter(r -> r instanceof DmReplyReceiver).findFirst().get();
    }

    private boolean replyFinished() {
        // The original pending result exists only once the receiver went async. Its future
        // completes when the receiver calls finish.
        BroadcastReceiver.PendingResult result = shadowOf(receiver()).getOriginalPendingResult();
        return result != null && shadowOf(result).getFuture().isDone();
    }
}
