/*
 * Runs a scripted session against MainActivity. main stores the script path and runs Run under
 * JUnit so that Robolectric provides Android, and Run then reads the script line by line. Each
 * line becomes one of three things: a method call on the engine, a push message started in
 * DmMessagingService, or an inline reply sent through a posted notification's action. After each
 * line, everything the native side sent towards Dart and every POST the local server received is
 * printed. The app moves to the background once, on the first push or reply, and stays there for
 * the rest of the run.
 */
package com.garrinia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import io.flutter.plugin.common.MethodCall;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import testsupport.Dart;
import testsupport.LocalServer;

/**
 * Starts MainActivity under Robolectric and plays Dart's part from a file of lines (see README.md):
 * "<channel> <method> <JSON arguments>", "push <JSON data map>", "reply <conversationId> <text>", "#" comments.
 * ${server} in a line stands for the base URL of a local HTTP server that this run starts: it answers a small PNG
 * image, and each POST it receives is printed.
 */
public final class Start {
    public static void main(String[] args) {
        // The path goes through a system property because JUnitCore creates Run itself and passes
        // it no arguments; the default is resolved against the working directory.
        System.setProperty("start.calls", args.length > 0 ? args[0] : "examples/calls.txt");
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        // Any exception from run, a missing script file included, ends up here as a failure with
        // its stack trace, and the exit status becomes 1.
        result.getFailures().forEach(f -> System.out.println("run failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        private LocalServer server;
        private Dart dart;
        /**
         * printedSent and printedRequests mark how far printSent has got in dart.received and
         * server.requests, so each entry is printed exactly once.
         */
        private int printedSent;
        private int printedRequests;
        private ActivityController<MainActivity> controller;
        /**
         * Set by toBackground on the first push or reply; nothing in the run clears it again.
         */
        private boolean background;

        @Test
        public void run() throws Exception {
            server = new LocalServer();
            // The server answers every path with this PNG, so any URL built from ${server} can
            // serve as an image.
            server.response = squarePng();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            dart = new Dart(activity.getFlutterEngine());
            for (String raw : Files.readAllLines(Paths.get(System.getProperty("start.calls")))) {
                String line = raw.trim().replace("${server}", server.url());
                if (line.isEmpty() || line.startsWith("#")) continue;
                print("> " + line);
                // At most three parts, so the JSON keeps its own spaces: "social_live/pip
                // setEligible {"enabled": true}" gives the channel, the method and the whole JSON
                // text.
                String[] parts = line.split("\\s+", 3);
                if (parts[0].equals("push")) {
                    // push takes everything after the first space as its JSON, since the data map
                    // may contain spaces; a bare push sends an empty map.
                    push(activity, parts.length > 1 ? line.substring(line.indexOf(' ') + 1) : "{}");
                } else if (parts[0].equals("reply")) {
                    toBackground(activity);
                    // A reply line must name a conversation id; when it has no text, an empty
                    // string is sent.
                    reply(activity, parts[1], parts.length > 2 ? parts[2] : "");
                } else {
                    // Any other first word is taken as a channel; a missing method becomes the
                    // empty string and missing arguments become null.
                    call(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parse(parts[2]) : null);
                }
                printSent();
            }
            (background ? controller : controller.pause().stop()).destroy();
            server.close();
        }

        private void call(String channel, String method, Object arguments) {
            Object envelope;
            try {
                // Dart.call throws an AssertionError when no reply comes within its 10 s wait;
                // catching it lets the script go on past one silent handler.
                envelope = dart.call(channel, method, arguments);
            } catch (AssertionError e) {
                print("  no reply within 10 s");
                return;
            }
            if (envelope == Dart.NOT_IMPLEMENTED) {
                print("  not implemented");
            } else {
                // A success envelope has one element; any other is [code, message, details], and
                // details are printed only when they are not null.
                List<?> parts = (List<?>) envelope;
                print(parts.size() == 1 ? "  success: " + describe(parts.get(0))
                    : "  error " + parts.get(0) + ": " + parts.get(1) + (parts.get(2) != null ? " " + describe(parts.get(2)) : ""));
            }
        }

        /** Prints what the native side sent towards Dart and the requests the server got since the last line. */
        private void printSent() {
            while (printedSent < dart.received.size()) {
                Object[] sent = dart.received.get(printedSent++);
                print("  dart <- " + sent[0] + " " + describe(sent[1]));
            }
            while (printedRequests < server.requests.size()) {
                LocalServer.Request request = server.requests.get(printedRequests++);
                // Requests other than POST are counted, so they are skipped later too, but are not
                // printed.
                if (request.method.equals("POST")) print("  server <- POST " + request.path + " Authorization: " + request.authorization + " " + request.body);
            }
        }

        private void push(Context context, String json) throws Exception {
            // The intent uses the action that Firebase Messaging delivers, and each entry of the
            // JSON data map becomes a string extra on it.
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            JSONObject data = new JSONObject(json);
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
            // The switch to the background comes before the service starts, so the service sees a
            // cached process from its first step.
            toBackground(context);
            ServiceController<DmMessagingService> service = Robolectric.buildService(DmMessagingService.class, intent).create().startCommand(0, 1);
            // The message is handled after startCommand returns, so the run waits until the
            // service stops itself; if it never does, waitFor gives up after 10 s and the
            // notifications are printed anyway.
            Dart.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            printNotifications(context);
        }

        private void reply(Context context, String conversationId, String text) throws Exception {
            for (StatusBarNotification posted : notifications(context)) {
                // A notification matches when its tag or its conversationId extra equals the given
                // id; the first action in it that has remote inputs is used.
                if (!conversationId.equals(posted.getTag()) && !conversationId.equals(posted.getNotification().extras.getString("conversationId"))) continue;
                for (Notification.Action action : posted.getNotification().actions) {
                    RemoteInput[] inputs = action.getRemoteInputs();
                    if (inputs == null) continue;
                    Intent results = new Intent();
                    Bundle values = new Bundle();
                    // Only the first remote input gets the text, under its result key.
                    values.putCharSequence(inputs[0].getResultKey(), text);
                    RemoteInput.addResultsToIntent(inputs, results, values);
                    // Sending the action's PendingIntent with the filled results intent plays the
                    // user's inline reply.
                    action.actionIntent.send(context, 0, results);
                    // A re-post puts a new Notification object under the same tag and id.
                    Dart.waitFor(() -> notifications(context).stream().anyMatch(n -> n.getId() == posted.getId()
                        && String.valueOf(n.getTag()).equals(String.valueOf(posted.getTag())) && n.getNotification() != posted.getNotification()));
                    printNotifications(context);
                    return;
                }
            }
            print("  no notification with a reply action for " + conversationId);
        }

        /** DM notifications show only while the app is in the background: the activity stops, the process is cached. */
        private void toBackground(Context context) {
            if (background) return;
            background = true;
            controller.pause().stop();
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
            print("  (the app is now in the background)");
        }

        /**
         * Builds a new list on each call, so each poll in reply's wait sees the current
         * notifications.
         */
        private static List<StatusBarNotification> notifications(Context context) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            List<StatusBarNotification> list = new ArrayList<>();
            for (StatusBarNotification n : manager.getActiveNotifications()) list.add(n);
            return list;
        }

        private static void printNotifications(Context context) {
            for (StatusBarNotification posted : notifications(context)) {
                Notification n = posted.getNotification();
                print("  notification " + posted.getTag() + "/" + posted.getId() + ": title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                // Messaging-style notifications keep their message history in EXTRA_MESSAGES; a
                // message with no sender person is printed as You.
                Parcelable[] messages = n.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
                if (messages != null) {
                    for (Notification.MessagingStyle.Message m : Notification.MessagingStyle.Message.getMessagesFromBundleArray(messages)) {
                        print("    message " + (m.getSenderPerson() != null ? m.getSenderPerson().getName() : "You") + ": " + m.getText());
                    }
                }
                if (n.actions != null) {
                    for (Notification.Action a : n.actions) print("    action " + a.title);
                }
            }
        }

        /**
         * Synchronized and flushed on each line, so every line is written whole and shows up at
         * once.
         */
        private static synchronized void print(String line) {
            System.out.println(line);
            System.out.flush();
        }

        /**
         * A method call shows as its method followed by its described arguments; a byte array
         * shows only its length, so a 4-byte array prints as byte[4].
         */
        private static String describe(Object value) {
            if (value instanceof MethodCall) {
                MethodCall call = (MethodCall) value;
                return call.method + " " + describe(call.arguments);
            }
            if (value instanceof byte[]) return "byte[" + ((byte[]) value).length + "]";
            return String.valueOf(value);
        }

        private static Object parse(String json) throws JSONException {
            // Wrapping the text in [ ] lets any JSON value parse, including a bare string, number
            // or null: 42 becomes the Integer 42 and null becomes Java null.
            return toJava(new JSONArray("[" + json + "]").get(0));
        }

        /**
         * Objects become LinkedHashMaps in key order, arrays become lists and JSONObject.NULL
         * becomes null, so arguments reach the method codec as plain maps, lists and scalars.
         */
        private static Object toJava(Object value) throws JSONException {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, toJava(object.get(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
                return list;
            }
            return value == JSONObject.NULL ? null : value;
        }

        /** A 4x4 solid grey PNG, made with the JDK's image writer, as the avatar. */
        private static byte[] squarePng() throws IOException {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) image.setRGB(x, y, 0x808080);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }
}
