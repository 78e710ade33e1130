// Stand-in for media3's MediaItem.LiveConfiguration.Builder under its obfuscated name (defaults only).
package g0;

public final class A_2 {
}
