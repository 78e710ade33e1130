// Stand-in for media3's audio-becoming-noisy receiver under its obfuscated name (h0.a_2).
package h0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public final class a_2 extends BroadcastReceiver {
    /** The player's play-when-ready state; g0 changes it and records why. */
    public static final class Player {
        public boolean playWhenReady = true;
        public int changeReason;

        public void g0(int reason, boolean playWhenReady) {
            this.changeReason = reason;
            this.playWhenReady = playWhenReady;
        }
    }

    public static final class Listener {
        public final Player i;

        public Listener(Player i) {
            this.i = i;
        }
    }

    public final Listener a;
    public final H0.n_2 c;

    public a_2(H0.n_2 c, Listener a) {
        this.c = c;
        this.a = a;
    }

    /** The pause is posted, and it runs only if the receiver is still registered by then. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            new Handler(Looper.getMainLooper()).post(new app.effects.DispatchRunnable(this, 12));
        }
    }
}
