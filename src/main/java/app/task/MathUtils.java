package app.task;

/* Linear blend used by the effects code. */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * (a - b) * t + c. With c = b this moves b toward a by the fraction t: blend(10, 0, 0.3, 0) = 3.
     */
    public static float blend(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
