package app.effects;

import app.task.MathUtils;

import java.util.Arrays;

/* Speed-adaptive low-pass filter for landmark coordinates. */
public final class PointSmoother {
    /**
     * Timestamps are in milliseconds, as the 500 ms gap and the division by 1000 show.
     */
    public long lastTimestamp;
    public float[] previousPoints;
    public float[] velocities;

    /**
     * State lives in previousPoints and velocities. Copies are returned so callers cannot alter
     * that state.
     */
    public final float[] smooth(float[] raw, long timestamp) {
        float[] previous = this.previousPoints;
        float[] velocity = this.velocities;
        long elapsed = timestamp - this.lastTimestamp;
        // Restart on the first frame, a size change or a gap of more than 500 ms.
        if (previous == null || velocity == null || previous.length != raw.length || elapsed <= 0 || elapsed > 500) {
            this.previousPoints = Arrays.copyOf(raw, raw.length);
            this.velocities = new float[raw.length];
            this.lastTimestamp = timestamp;
            return Arrays.copyOf(raw, raw.length);
        }
        float seconds = elapsed / 1000.0f;
        this.lastTimestamp = timestamp;
        // Example: at 33 ms the velocity estimate takes about 0.29 of the new difference.
        float velocityAlpha = 1.0f / ((0.07957747f / seconds) + 1.0f);
        float speedSum = 0.0f;
        for (int i = 0; i < raw.length; i++) {
            float lastVelocity = velocity[i];
            // Velocity is measured against the previous smoothed value, not the previous raw
            // input.
            velocity[i] = ((((raw[i] - previous[i]) / seconds) - lastVelocity) * velocityAlpha) + lastVelocity;
            speedSum += Math.abs(velocity[i]);
        }
        // The cutoff frequency grows with the mean speed, so fast motion is smoothed less.
        float alpha = 1.0f / (((1.0f / ((((speedSum / raw.length) * 10.0f) + 1.5f) * 6.2831855f)) / seconds) + 1.0f);
        // Example: at rest and 33 ms, alpha is about 0.24. A higher mean speed raises it towards
        // 1.
        for (int i = 0; i < raw.length; i++) {
            float last = previous[i];
            previous[i] = MathUtils.blend(raw[i], last, alpha, last);
        }
        return Arrays.copyOf(previous, previous.length);
    }
}
