package app.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.notifications.NotificationParams;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An FCM message as it arrived: the extras of its intent. The app's key-value pairs sit beside the
 * keys Firebase adds (google.*, gcm.*, from, message_type, collapse_key); a notification payload is
 * sent as gcm.n.* keys.
 */
public final class PushMessage implements Parcelable {
    public final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** getData: the app's key-value pairs, without the keys Firebase adds. */
    public Map<String, String> b() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key")) continue;
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
        return Collections.unmodifiableMap(data);
    }

    /** getMessageId */
    public String c() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    /** getNotification: the notification payload, or null for a data-only message. */
    public Notification d() {
        if (!NotificationParams.isNotification(bundle)) {
            return null;
        }
        // Firebase reads the payload through its NotificationParams, which falls back to the long key form.
        NotificationParams params = new NotificationParams(bundle);
        return new Notification(params.getRawString("gcm.n.title"), params.getRawString("gcm.n.body"));
    }

    public Notification notification() {
        return d();
    }

    /** The title and body of a notification payload. */
    public static final class Notification {
        public final String title;
        public final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source.readBundle(PushMessage.class.getClassLoader()));
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
