// Stand-in for media3's MediaMetadata under its obfuscated name: the empty instance.
package g0;

public final class I_2 {
    public static final I_2 B = new I_2();
}
