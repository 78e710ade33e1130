package app.effects;

/**
 * Adaptive quality level of the effects pipeline, from 0 (full quality) to 4 (segmentation off).
 * Heat or a run of slow frames raises it; a long run of fast frames lowers it one step at a time
 * after a hold time, but never below the level the thermal state asks for. BackgroundProcessor
 * reads and resets the fields directly.
 */
public final class ThermalGovernor {
    // A frame rendered slower than this counts as slow, and one faster than half of it as fast.
    private static final float SLOW_FRAME_MS = 28.0f;
    private static final int SLOW_FRAMES_TO_RAISE = 15;
    private static final int FAST_FRAMES_TO_LOWER = 90;
    // Slow frames raise at most one level per interval, so a short stall cannot jump to 4.
    private static final long MIN_RAISE_INTERVAL_MS = 2000L;
    private static final long MAX_HOLD_MS = 60000L;
    private static final int MAX_LEVEL = 4;

    public int level;
    public String reason = "none";
    public int slowFrameCount;
    public int fastFrameCount;
    public long holdMs = 10000L;
    public long lastRaiseMs = -4611686018427387904L;
    public long lastLowerMs = -4611686018427387904L;
    /** The floor set from the device's thermal state. */
    public int thermalLevel;
    /** Exponentially smoothed render time in ms; 0 before the first frame. */
    public float scale;

    public void raise(long nowMs, String reason, int level) {
        // A raise soon after a lower shows the lower came too early, so the next hold is doubled.
        if (nowMs - lastLowerMs < holdMs) {
            holdMs = Math.min(holdMs * 2, MAX_HOLD_MS);
        }
        this.level = Math.min(Math.max(level, this.level), MAX_LEVEL);
        this.reason = reason;
        lastRaiseMs = nowMs;
        slowFrameCount = 0;
        fastFrameCount = 0;
    }

    public void record(long nowMs, float renderMs) {
        scale = scale == 0.0f ? renderMs : scale + (renderMs - scale) * 0.1f;
        if (renderMs > SLOW_FRAME_MS) {
            slowFrameCount++;
            fastFrameCount = 0;
        } else if (renderMs < SLOW_FRAME_MS / 2) {
            fastFrameCount++;
            slowFrameCount = 0;
        }
        if (slowFrameCount >= SLOW_FRAMES_TO_RAISE && level < MAX_LEVEL && nowMs - lastRaiseMs >= MIN_RAISE_INTERVAL_MS) {
            raise(nowMs, "slow", level + 1);
        } else if (fastFrameCount >= FAST_FRAMES_TO_LOWER && level > thermalLevel
                && nowMs - lastRaiseMs >= holdMs && nowMs - lastLowerMs >= holdMs) {
            level--;
            lastLowerMs = nowMs;
            fastFrameCount = 0;
            if (level == 0) {
                reason = "none";
            }
        }
    }
}
