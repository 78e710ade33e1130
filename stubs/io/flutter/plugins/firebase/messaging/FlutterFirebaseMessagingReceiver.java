// Stand-in for FlutterFire's FlutterFirebaseMessagingReceiver: hands each FCM broadcast to the plugin's message job.
package io.flutter.plugins.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.messaging.PushMessage;
import app.tasks.DispatchRunnable;

public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (S8.a_2.a == null) {
            S8.a_2.a = context.getApplicationContext();
        }
        Bundle extras = intent.getExtras();
        PushMessage message = new PushMessage(extras != null ? extras : new Bundle());
        // The job stores, posts or queues the message off the main thread and finishes the broadcast.
        new Thread(new DispatchRunnable(message, context, goAsync(), 5)).start();
    }
}
