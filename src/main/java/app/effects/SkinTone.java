package app.effects;

/**
 * Represents the YCbCr skin tone characteristics.
 *
 * @property cb The Cb (blue-difference) chrominance value
 * @property cr The Cr (red-difference) chrominance value
 * @property tolerance The range allowed around this skin tone
 */
public final class SkinTone {
    public final float cb;
    public final float cr;
    public final float tolerance;

    /**
     * No range checks: tolerance may be negative or NaN and is stored as given.
     */
    public SkinTone(final float cb, final float cr, final float tolerance) {
        this.cb = cb;
        this.cr = cr;
        this.tolerance = tolerance;
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching
     * Float.hashCode below, so equal tones always hash alike.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof SkinTone)) return false;
        SkinTone tone = (SkinTone) other;
        if (Float.compare(this.cb, tone.cb) != 0) return false;
        if (Float.compare(this.cr, tone.cr) != 0) return false;
        return Float.compare(this.tolerance, tone.tolerance) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(cb);
        result = 31 * result + Float.hashCode(cr);
        result = 31 * result + Float.hashCode(tolerance);
        return result;
    }

    @Override
    public String toString() {
        return "SkinTone(cb=" + cb + ", cr=" + cr + ", tolerance=" + tolerance + ")";
    }
}
