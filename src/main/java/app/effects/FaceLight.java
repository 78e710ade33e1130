/*
 * An immutable pair of luma values, one for the face and one for the scene, compared and hashed by
 * value.
 */
package app.effects;

public final class FaceLight {
    public final float faceLuma;
    public final float sceneLuma;

    public FaceLight(float faceLuma, float sceneLuma) {
        this.faceLuma = faceLuma;
        this.sceneLuma = sceneLuma;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FaceLight)) {
            return false;
        }
        FaceLight faceLight = (FaceLight) obj;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, matching
        // Float.hashCode, so equal objects always hash alike.
        if (Float.compare(this.faceLuma, faceLight.faceLuma) != 0) {
            return false;
        }
        return Float.compare(this.sceneLuma, faceLight.sceneLuma) == 0;
    }

    @Override
    public final int hashCode() {
        // This is the same as 31 * hash(faceLuma) + hash(sceneLuma).
        return Float.hashCode(this.sceneLuma) + (Float.hashCode(this.faceLuma) * 31);
    }

    @Override
    public final String toString() {
        return "FaceLight(faceLuma=" + this.faceLuma + ", sceneLuma=" + this.sceneLuma + ")";
    }
}
