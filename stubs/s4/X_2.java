// Stand-in for a Guava holder under its obfuscated name: n is an empty ImmutableList.
package s4;

public final class X_2 {
    public static final K_2 n = y0_2.z;

    private X_2() {
    }
}
