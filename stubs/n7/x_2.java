// Stand-in for Guava's ImmutableList.copyOf under an obfuscated name: the edited items of a sequence.
package n7;

public final class x_2 extends s4.K_2 {
    public x_2(Object[] items) {
        super(items);
    }
}
