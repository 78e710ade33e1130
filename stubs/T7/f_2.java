// Stand-in for kotlin.Pair under its obfuscated name.
package T7;

public final class f_2<A, B> {
    public final A first;
    public final B second;

    public f_2(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
