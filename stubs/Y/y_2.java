// Stand-in for an obfuscated AndroidX class (Y.y_2): an owner holding its manager (k0) and the state saved for it (y).
package Y;

import android.os.Bundle;

public final class y_2 {
    public final a0 k0;
    public Bundle y;

    public y_2(a0 k0, Bundle y) {
        this.k0 = k0;
        this.y = y;
    }
}
