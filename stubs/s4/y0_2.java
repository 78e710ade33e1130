// Stand-in for Guava's RegularImmutableList under its obfuscated name: z is the empty list.
package s4;

public final class y0_2 extends K_2 {
    public static final y0_2 z = new y0_2(new Object[0]);

    public y0_2(Object[] items) {
        super(items);
    }
}
