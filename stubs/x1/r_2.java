// Stand-in for media3's DefaultEncoderFactory (and its Builder) under its obfuscated name: requested video settings (x).
package x1;

import android.content.Context;

public final class r_2 {
    public final Context context;
    public r0_2 x;

    public r_2(Context context) {
        this.context = context;
    }

    /** build */
    public r_2(r_2 builder) {
        this.context = builder.context;
        this.x = builder.x;
    }
}
