// Stand-in for media3's MediaItem.LiveConfiguration under its obfuscated name (defaults only).
package g0;

public final class B_2 {
    public B_2(A_2 builder) {
    }
}
