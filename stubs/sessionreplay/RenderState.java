// Stand-in for an R8-merged Runnable of the app (an invented package): kind 5 sends the inline reply to a DM.
package sessionreplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.media.DmPush;

import com.google.android.gms.internal.auth.h_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import x.H_2;
import x.u_2;
import x.v_2;

public final class RenderState implements Runnable {
    private static final String TAG = "DmReply";

    public final DmPush push;
    public final String replyText;
    public final Context context;
    public final Bundle pushData;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final int kind;

    public RenderState(DmPush push, String replyText, Context context, Bundle pushData,
                       BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.push = push;
        this.replyText = replyText;
        this.context = context;
        this.pushData = pushData;
        this.pendingResult = pendingResult;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                sendReply();
                break;
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }

    /**
     * Sends the reply, then posts the conversation again: with the user's message when it was sent,
     * unchanged when not. The system shows a spinner on the reply field until the notification is
     * posted again, so that happens after a failed send too. The broadcast always finishes.
     */
    private void sendReply() {
        try {
            boolean sent = post();
            v_2 conversation = h_2.C(context, push.conversationId);
            if (conversation == null) {
                H_2 user = new H_2();
                user.a = "You";
                conversation = new v_2(user);
            }
            if (sent) conversation.e.add(new u_2(replyText, System.currentTimeMillis(), null));
            h_2.J(context, push, pushData, conversation, false);
        } catch (RuntimeException e) {
            Log.w(TAG, "reply to " + push.conversationId + " failed: " + e);
        } finally {
            pendingResult.finish();
        }
    }

    /**
     * POSTs {"conversationId", "text"} as JSON to the push's reply URL, with the reply token as a bearer
     * token. True for a 2xx answer; false without a reply URL, for any other answer, or on an I/O error.
     */
    private boolean post() {
        if (push.replyUrl == null) {
            Log.w(TAG, "no reply URL for " + push.conversationId);
            return false;
        }
        HttpURLConnection http = null;
        try {
            byte[] body = new JSONObject().put("conversationId", push.conversationId).put("text", replyText)
                    .toString().getBytes(StandardCharsets.UTF_8);
            http = (HttpURLConnection) new URL(push.replyUrl).openConnection();
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setFixedLengthStreamingMode(body.length);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (push.replyToken != null) http.setRequestProperty("Authorization", "Bearer " + push.replyToken);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            int code = http.getResponseCode();
            if (code < 200 || code >= 300) Log.w(TAG, "reply to " + push.conversationId + " answered " + code);
            return code >= 200 && code < 300;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "reply to " + push.conversationId + " not sent: " + e);
            return false;
        } finally {
            if (http != null) http.disconnect();
        }
    }
}
