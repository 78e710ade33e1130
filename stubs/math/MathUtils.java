// Stand-in for kotlin.ranges calls under an invented name: coerceAtMost, coerceIn and until.
package math;

import kotlin.ranges.RangesKt;
import ranges.IntRangeIterator;

public final class MathUtils {
    private MathUtils() {
    }

    public static long coerceAtMost(long value, long max) {
        return RangesKt.coerceAtMost(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** from until to: the end is left out, so range(0, 0) is empty. */
    public static Iterable<Integer> range(int from, int to) {
        return () -> new IntRangeIterator(from, to - 1);
    }
}
