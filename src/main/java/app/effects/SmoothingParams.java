/*
 * Immutable holder for smoothing settings. The weights array is stored as passed, so later changes
 * by the caller are visible through it.
 */
package app.effects;

public final class SmoothingParams {
    public final float sigma;
    public final int iterations;
    public final float[] weights;
    public final float offset;
    public final boolean enabled;

    public SmoothingParams(final float sigma, final int iterations, final float[] weights, final float offset, boolean enabled) {
        this.sigma = sigma;
        this.iterations = iterations;
        this.weights = weights;
        this.offset = offset;
        this.enabled = enabled;
    }
}
