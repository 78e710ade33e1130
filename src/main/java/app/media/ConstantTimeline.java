/*
 * Returns a fixed float and a fixed long for any time argument; both switch branches return the
 * same value, so mode changes neither result.
 */
package app.media;

public final class ConstantTimeline implements h0.u_2 {
    public final float value;
    public final int mode;

    public ConstantTimeline(float value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final float B(long j) {
        switch (this.mode) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }

    @Override
    public final long M(long j) {
        switch (this.mode) {
            case 0:
                return -9223372036854775807L;
            default:
                return -9223372036854775807L;
        }
    }
}
