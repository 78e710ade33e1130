// Stand-in for media3's AudioBecomingNoisyManager under its obfuscated name (H0.n_2): context (n), receiver (x), registered flag (i).
package H0;

import android.content.Context;

public final class n_2 {
    public final Context n;
    public final h0.a_2 x;
    public boolean i;

    public n_2(Context context, h0.a_2.Player player) {
        this.n = context;
        this.x = new h0.a_2(this, new h0.a_2.Listener(player));
    }
}
