// Stand-in for kotlin.collections.EmptyMap under its obfuscated name.
package U7;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class u_2 {
    public static final Map<Object, Object> i = MapsKt.emptyMap();

    private u_2() {
    }
}
