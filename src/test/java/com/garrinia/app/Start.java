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
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import com.sun.net.httpserver.HttpServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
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

/**
 * Starts MainActivity under Robolectric and plays Dart's part from a file of lines (see README.md):
 * "<channel> <method> <JSON arguments>", "push <JSON data map>", "reply <conversationId> <text>", "#" comments.
 * ${server} in a line stands for the base URL of a local HTTP server that this run starts: GET returns a small
 * PNG image, POST prints what it received and answers 200.
 */
public final class Start {
    public static void main(String[] args) {
        System.setProperty("start.calls", args.length > 0 ? args[0] : "examples/calls.txt");
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("run failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Run {
        private static final long REPLY_TIMEOUT_MS = 10_000;
        private ActivityController<MainActivity> controller;
        private boolean background;

        @Test
        public void run() throws Exception {
            HttpServer server = startServer();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
            dart.dart = (message, reply) -> {
                Object[] sent = (Object[]) message;
                print("  dart <- " + sent[0] + " " + describe(sent[1]));
                reply.reply(null);
            };
            for (String raw : Files.readAllLines(Paths.get(System.getProperty("start.calls")))) {
                String line = raw.trim().replace("${server}", base);
                if (line.isEmpty() || line.startsWith("#")) continue;
                print("> " + line);
                String[] parts = line.split("\\s+", 3);
                if (parts[0].equals("push")) {
                    push(activity, parts.length > 1 ? line.substring(line.indexOf(' ') + 1) : "{}");
                } else if (parts[0].equals("reply")) {
                    toBackground(activity);
                    reply(activity, parts[1], parts.length > 2 ? parts[2] : "");
                } else {
                    call(dart, parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parse(parts[2]) : null);
                }
            }
            (background ? controller : controller.pause().stop()).destroy();
            server.stop(0);
        }

        private void call(DartExecutor dart, String channel, String method, Object arguments) throws InterruptedException {
            AtomicReference<Object[]> reply = new AtomicReference<>();
            dart.dispatchMessage(channel, new MethodCall(method, arguments), envelope -> reply.set(new Object[]{envelope}));
            waitFor(() -> reply.get() != null);
            Object[] got = reply.get();
            if (got == null) {
                print("  no reply within " + REPLY_TIMEOUT_MS + " ms");
            } else if (got[0] == null) {
                print("  not implemented");
            } else {
                List<?> envelope = (List<?>) got[0];
                print(envelope.size() == 1 ? "  success: " + describe(envelope.get(0))
                    : "  error " + envelope.get(0) + ": " + envelope.get(1) + (envelope.get(2) != null ? " " + describe(envelope.get(2)) : ""));
            }
        }

        private void push(Context context, String json) throws Exception {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            JSONObject data = new JSONObject(json);
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
            toBackground(context);
            ServiceController<DmMessagingService> service = Robolectric.buildService(DmMessagingService.class, intent).create().startCommand(0, 1);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            printNotifications(context);
        }

        private void reply(Context context, String conversationId, String text) throws Exception {
            for (StatusBarNotification posted : notifications(context)) {
                if (!conversationId.equals(posted.getTag()) && !conversationId.equals(posted.getNotification().extras.getString("conversationId"))) continue;
                for (Notification.Action action : posted.getNotification().actions) {
                    RemoteInput[] inputs = action.getRemoteInputs();
                    if (inputs == null) continue;
                    Intent results = new Intent();
                    Bundle values = new Bundle();
                    values.putCharSequence(inputs[0].getResultKey(), text);
                    RemoteInput.addResultsToIntent(inputs, results, values);
                    action.actionIntent.send(context, 0, results);
                    // A re-post puts a new Notification object under the same tag and id.
                    waitFor(() -> notifications(context).stream().anyMatch(n -> n.getId() == posted.getId()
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

        /** Runs the main looper and lets the clock move on until the condition holds or the timeout passes. */
        private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
            long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.getAsBoolean()) return;
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (done.getAsBoolean()) return;
            }
        }

        private static synchronized void print(String line) {
            System.out.println(line);
            System.out.flush();
        }

        private static String describe(Object value) {
            if (value instanceof MethodCall) {
                MethodCall call = (MethodCall) value;
                return call.method + " " + describe(call.arguments);
            }
            if (value instanceof byte[]) return "byte[" + ((byte[]) value).length + "]";
            return String.valueOf(value);
        }

        private static Object parse(String json) throws JSONException {
            return toJava(new JSONArray("[" + json + "]").get(0));
        }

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

        private static HttpServer startServer() throws IOException {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body;
                if (exchange.getRequestMethod().equals("POST")) {
                    String received = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    print("  server <- POST " + exchange.getRequestURI() + " Authorization: " + exchange.getRequestHeaders().getFirst("Authorization") + " " + received);
                    body = "{}".getBytes(StandardCharsets.UTF_8);
                } else {
                    body = squarePng();
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return server;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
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
