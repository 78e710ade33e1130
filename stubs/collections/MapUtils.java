// Stand-in for kotlin.collections.MapsKt.mapOf(pair) under an invented name.
package collections;

import java.util.Collections;
import java.util.Map;

import tuples.Pair;

public final class MapUtils {
    private MapUtils() {
    }

    public static <K, V> Map<K, V> mapOf(Pair<K, V> pair) {
        return Collections.singletonMap(pair.first, pair.second);
    }
}
