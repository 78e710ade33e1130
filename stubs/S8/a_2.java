// Stand-in for FlutterFire's application-context holder under its obfuscated name (S8.a_2).
package S8;

import android.content.Context;

public final class a_2 {
    /** The application context, set once by the first component that receives a message. */
    public static volatile Context a;

    private a_2() {
    }
}
