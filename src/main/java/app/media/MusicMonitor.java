/*
 * Holds an optional MediaPlayer and a volume that defaults to 0.7.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;

public final class MusicMonitor {
    public final Context context;
    public float volume = 0.7f;
    public MediaPlayer player;

    public MusicMonitor(Context context) {
        this.context = context;
    }

    public final void release() {
        MediaPlayer p = this.player;
        // The field is cleared before release, so a repeated call returns early; a failing release
        // is only logged.
        if (p == null) return;
        this.player = null;
        try { p.release(); } catch (Throwable t) { android.util.Log.w("MusicMonitor", "monitor release failed: " + t); }
    }
}
