// Stand-in for Firebase's FirebaseMessagingService: routes FCM intents to the message and token callbacks.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.messaging.IntentHandlerService;
import app.messaging.PushMessage;

/**
 * Firebase delivers a message as a MESSAGING_EVENT intent whose extras are the message, and a new
 * registration token as a NEW_TOKEN intent with the token under "token". Both are handled on the
 * service's worker thread.
 */
public class FirebaseMessagingService extends IntentHandlerService {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            d(intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGE.equals(action)) {
            Bundle extras = intent.getExtras();
            c(new PushMessage(extras != null ? extras : new Bundle()));
        } else {
            Log.d("FirebaseMessaging", "Unknown intent action: " + action);
        }
    }

    /** onMessageReceived */
    public void c(PushMessage message) {
    }

    /** onNewToken */
    public void d(String token) {
    }
}
