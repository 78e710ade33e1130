// Stand-in for FlutterFire's FlutterFirebaseMessagingBackgroundService (io.flutter.plugins.firebase.messaging).
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands messages that arrive in the background to the Dart background isolate. No Dart isolate runs
 * here, so the messages wait in the queue, in arrival order, for whoever plays Dart's part.
 */
public class FlutterFirebaseMessagingBackgroundService extends Service {
    /** One queued message intent and whether it came with high priority. */
    public static final class QueuedMessage {
        public final Intent intent;
        public final boolean highPriority;

        QueuedMessage(Intent intent, boolean highPriority) {
            this.intent = intent;
            this.highPriority = highPriority;
        }
    }

    private static final List<QueuedMessage> QUEUE = new ArrayList<>();

    /** enqueueMessageProcessing under its obfuscated name. */
    public static void d(Context context, Intent intent, boolean highPriority) {
        synchronized (QUEUE) {
            QUEUE.add(new QueuedMessage(intent, highPriority));
        }
    }

    /** Takes every queued message, oldest first. */
    public static List<QueuedMessage> drain() {
        synchronized (QUEUE) {
            List<QueuedMessage> all = new ArrayList<>(QUEUE);
            QUEUE.clear();
            return all;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
