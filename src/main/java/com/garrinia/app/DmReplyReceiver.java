/*
 * Handles a direct reply from a notification: it takes the trimmed text under dm_reply_text,
 * rebuilds a DmPush from the dm_push_data extra, and hands both to a RenderState run on a new
 * thread.
 */
package com.garrinia.app;

import sessionreplay.RenderState;

import app.media.DmPush;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.auth.m_2;
import com.google.android.gms.internal.play_billing.u0_2;

import kotlin.text.StringsKt;

public final class DmReplyReceiver extends BroadcastReceiver {
    public static final int REPLY_CODE = 0;
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        CharSequence replyChars;
        String replyRaw;
        String replyText;
        // A missing results bundle or missing text gives null. Text of only whitespace trims to
        // empty, and both cases are dropped below.
        if (results != null && (replyChars = results.getCharSequence("dm_reply_text")) != null
                && (replyRaw = replyChars.toString()) != null) {
            replyText = StringsKt.trim(replyRaw).toString();
        } else {
            replyText = null;
        }
        Bundle pushData = intent.getBundleExtra("dm_push_data");
        if (replyText != null && replyText.length() != 0 && pushData != null) {
            // A push that cannot be rebuilt ends the call without sending anything.
            DmPush push = u0_2.h(m_2.a(pushData));
            if (push != null) {
                // The application context goes to the thread because the work runs after onReceive
                // returns.
                Context appContext = context.getApplicationContext();
                BroadcastReceiver.PendingResult pendingResult = goAsync();
                // The reply is sent off the main thread; the pending result keeps the receiver alive.
                new Thread(new RenderState(push, replyText, appContext, pushData, pendingResult, 5)).start();
            }
        }
    }
}
