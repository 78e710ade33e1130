// Stand-in for androidx.activity's ActivityResult under its obfuscated name (h.a_2).
package h;

import android.content.Intent;

public final class a_2 {
    public final int resultCode;
    public final Intent data;

    public a_2(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
