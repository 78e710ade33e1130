// Stand-in for kotlin.collections.CollectionsKt.listOfNotNull under an invented name: nulls are left out.
package util;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> toList(T[] values) {
        return CollectionsKt.listOfNotNull(values);
    }
}
