// Stand-in for kotlin.collections.EmptyMap under an invented name.
package collect;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class EmptyMap {
    public static final Map<Object, Object> INSTANCE = MapsKt.emptyMap();

    private EmptyMap() {
    }
}
