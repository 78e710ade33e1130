// Stand-in for kotlin.collections.MapsKt under its obfuscated name.
package U7;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class w_2 {
    private w_2() {
    }

    /** mapOf */
    public static <K, V> Map<K, V> D(Pair<? extends K, ? extends V>[] pairs) {
        return MapsKt.mapOf(pairs);
    }

    /** linkedMapOf */
    public static <K, V> LinkedHashMap<K, V> E(T7.f_2<? extends K, ? extends V>[] pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (T7.f_2<? extends K, ? extends V> pair : pairs) map.put(pair.first, pair.second);
        return map;
    }
}
