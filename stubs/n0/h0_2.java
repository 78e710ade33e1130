// Stand-in for media3's ScaleAndRotateTransformation (a rotation) under its obfuscated name.
package n0;

public final class h0_2 {
    public final float rotationDegrees;

    public h0_2(float rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}
