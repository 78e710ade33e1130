// Stand-in for an R8-merged class: FlutterFire's application-context holder plus kotlin's listOf(element).
package S8;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class a_2 {
    /** The application context, set once by the first component that receives a message. */
    public static volatile Context a;

    private a_2() {
    }

    /** listOf(element) */
    public static <T> List<T> s(T element) {
        return Collections.singletonList(element);
    }
}
