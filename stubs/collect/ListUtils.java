// Stand-in for kotlin.collections.ArraysKt.filterNotNull under an invented name.
package collect;

import java.util.ArrayList;
import kotlin.collections.ArraysKt;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> ArrayList<T> filterNotNull(T[] values) {
        return new ArrayList<>(ArraysKt.filterNotNull(values));
    }
}
