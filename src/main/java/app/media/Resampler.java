/*
 * Converts 16-bit mono samples between rates across consecutive calls. It carries a few trailing
 * input samples and a fractional read position from one call to the next, so interpolation runs on
 * across chunk edges.
 */
package app.media;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class Resampler {
    public final int inputRate, outputRate;
    public final double ratio;
    public short[] carry;
    public double position;

    public Resampler(int inputRate, int outputRate) {
        this.inputRate = inputRate;
        this.outputRate = outputRate;
        this.ratio = (double) inputRate / outputRate;
        // Starts with one zero sample and position 1.0, so the first output uses that zero as the
        // sample before the first input and equals the first input sample.
        this.carry = new short[1];
        this.position = 1.0;
    }

    public final short[] resample(short[] input, int size) {
        // Equal rates return a copy of the first size samples and leave carry and position
        // unchanged.
        if (inputRate == outputRate) {
            return Arrays.copyOf(input, size);
        }
        int carryLen = carry.length;
        int totalLen = carryLen + size;
        short[] combined = new short[totalLen];
        System.arraycopy(carry, 0, combined, 0, carryLen);
        System.arraycopy(input, 0, combined, carryLen, size);

        // Upper bound on the number of outputs; the +2 covers rounding.
        int outputCapacity = (int) ((totalLen - position) / ratio) + 2;
        short[] output = new short[outputCapacity];
        int outIdx = 0;

        // Index i+2 must be in range. Example at ratio 0.5 with one carried and four new samples:
        // totalLen is 5, positions 1.0, 1.5, 2.0 and 2.5 give four outputs, and the loop stops at
        // 3.0.
        while (position + 2 < totalLen) {
            int i = (int) position;
            double frac = position - i;
            double y0 = combined[i - 1];
            double y1 = combined[i];
            double y2 = combined[i + 1];
            double y3 = combined[i + 2];
            // Catmull-Rom interpolation between y1 and y2
            double a = (-0.5 * y0) + (1.5 * y1) - (1.5 * y2) + (0.5 * y3);
            double b = (y0) - (2.5 * y1) + (2 * y2) - (0.5 * y3);
            double c = (-0.5 * y0) + (0.5 * y2);
            double val = ((a * frac + b) * frac + c) * frac + y1;
            output[outIdx] = (short) RangesKt.coerceIn(val, Short.MIN_VALUE, Short.MAX_VALUE);
            outIdx++;
            position += ratio;
        }
        // keep the samples the next call still needs for interpolation
        int keepFrom = ((int) position) - 1;
        carry = Arrays.copyOfRange(combined, keepFrom, totalLen);
        position -= keepFrom;
        return Arrays.copyOf(output, outIdx);
    }
}
