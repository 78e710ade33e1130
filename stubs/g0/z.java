// Stand-in for media3's MediaItem.ClippingProperties under its obfuscated name.
package g0;

public final class z {
    public final long startPositionUs;
    public final long endPositionUs;

    public z(x_2 builder) {
        this.startPositionUs = builder.a;
        this.endPositionUs = builder.b;
    }
}
