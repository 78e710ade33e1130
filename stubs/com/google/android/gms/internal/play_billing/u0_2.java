// Stand-in for an R8-merged class under a Play services name: here the parser of a direct-message push.
package com.google.android.gms.internal.play_billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import app.media.DmPush;

import java.util.Map;

/**
 * Several unrelated helpers were merged into this one class; the class is not final because other code
 * also uses it as a callback base type.
 */
public class u0_2 {
    /**
     * Turns the data map of a DM push into a DmPush. The keys are the field names of DmPush. The
     * conversation, sender id, sender name and body are required; null when any of them is missing or
     * empty. The avatar URL, reply URL and reply token are optional, and an empty value counts as absent.
     */
    public static DmPush h(Map<String, String> data) {
        if (data == null) return null;
        String conversationId = data.get("conversationId");
        String senderId = data.get("senderId");
        String senderName = data.get("senderName");
        String body = data.get("body");
        if (isEmpty(conversationId) || isEmpty(senderId) || isEmpty(senderName) || isEmpty(body)) return null;
        return new DmPush(conversationId, senderId, senderName, body,
                orNull(data.get("avatarUrl")), orNull(data.get("replyUrl")), orNull(data.get("replyToken")));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String orNull(String value) {
        return isEmpty(value) ? null : value;
    }

    /** The app's own ApplicationInfo with its manifest meta-data loaded. */
    public static ApplicationInfo j(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * As the EmojiCompat metadata loader callback: called with the loaded metadata. The base does nothing;
     * a callback overrides it.
     */
    public void s(androidx.emoji2.text.MetadataRepo metadata) {
    }

    /** As the EmojiCompat metadata loader callback: called when loading failed. The base does nothing. */
    public void r(Throwable error) {
    }

    /** Whether the view is attached to a window and its view tree observer is still alive. */
    public static boolean l(View view) {
        return view.isAttachedToWindow() && view.getViewTreeObserver().isAlive();
    }
}
