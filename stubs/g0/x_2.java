// Stand-in for media3's MediaItem.ClippingConfiguration.Builder under its obfuscated name: start and end in microseconds.
package g0;

public final class x_2 {
    public long a;
    /** Long.MIN_VALUE (C.TIME_END_OF_SOURCE) keeps the clip open to the end of the source. */
    public long b = Long.MIN_VALUE;
}
