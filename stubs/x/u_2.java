// Stand-in for androidx.core.app.NotificationCompat.MessagingStyle.Message under its obfuscated name.
package x;

public final class u_2 {
    public final CharSequence text;
    public final long timestamp;
    /** Null for a message of the device's user. */
    public final H_2 person;

    public u_2(CharSequence text, long timestamp, H_2 person) {
        this.text = text;
        this.timestamp = timestamp;
        this.person = person;
    }
}
