// Stand-in for media3's MediaItem.RequestMetadata under its obfuscated name: the empty instance.
package g0;

public final class D {
    public static final D a = new D();
}
