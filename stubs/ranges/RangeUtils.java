// Stand-in for kotlin.ranges.RangesKt.coerceAtMost and coerceIn under an invented name.
package ranges;

import kotlin.ranges.RangesKt;

public final class RangeUtils {
    private RangeUtils() {
    }

    public static long coerceAtMost(long value, long max) {
        return RangesKt.coerceAtMost(value, max);
    }

    public static float coerceIn(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
