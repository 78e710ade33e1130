// Stand-in for media3's MediaItem.ClippingConfiguration under its obfuscated name.
package g0;

public final class y_2 {
    public final long startPositionUs;
    public final long endPositionUs;

    public y_2(x_2 builder) {
        this.startPositionUs = builder.a;
        this.endPositionUs = builder.b;
    }

    /** buildUpon */
    public x_2 a() {
        x_2 builder = new x_2();
        builder.a = startPositionUs;
        builder.b = endPositionUs;
        return builder;
    }
}
