// Stand-in for kotlin.collections.SetsKt.setOf under an invented name.
package collections;

import java.util.Set;
import kotlin.collections.SetsKt;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> Set<T> setOf(T[] values) {
        return SetsKt.setOf(values);
    }
}
