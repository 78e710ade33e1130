// Stand-in for androidx.core.app.NotificationCompat.MessagingStyle under its obfuscated name.
package x;

import java.util.ArrayList;

public final class v_2 {
    /** The device's user, the sender of the messages whose person is null. */
    public final H_2 user;
    /** The messages, oldest first. */
    public final ArrayList<u_2> e = new ArrayList<>();

    public v_2(H_2 user) {
        this.user = user;
    }
}
