package app.effects;

/**
 * Settings of one blemish-retouch pass. lowerLine has the {x, y, dirX, dirY, size} layout that
 * LandmarkMath.computeNoseAnchor returns, and maskTexture is the GL texture of the face mask whose
 * red channel weights the masked blur.
 */
public final class RetouchParams {
    public final float strength;
    public final float[] lowerLine;
    public final float aspect;
    public final boolean smoothEnabled;
    public final int maskTexture;

    public RetouchParams(float strength, float[] lowerLine, float aspect, boolean smoothEnabled, int maskTexture) {
        this.strength = strength;
        this.lowerLine = lowerLine;
        this.aspect = aspect;
        this.smoothEnabled = smoothEnabled;
        this.maskTexture = maskTexture;
    }
}
