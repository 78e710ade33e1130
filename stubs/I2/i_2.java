// Stand-in for kotlin.ranges.RangesKt under its obfuscated name: coerceIn.
package I2;

import kotlin.ranges.RangesKt;

public final class i_2 {
    private i_2() {
    }

    public static double e(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float f(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static int g(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
