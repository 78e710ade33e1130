package app.math;

import kotlin.ranges.RangesKt;

/* Kotlin's coerceIn under the name the landmark code calls. */
public final class RangeUtils {
    private RangeUtils() {
    }

    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
