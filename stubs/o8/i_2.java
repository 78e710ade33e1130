// Stand-in for kotlin.ranges.LongRange under its obfuscated name.
package o8;

public final class i_2 extends g {
    public i_2(long start, long endInclusive) {
        super(start, endInclusive);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof i_2 && ((i_2) other).i == i && ((i_2) other).n == n;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(i) * 31 + Long.hashCode(n);
    }

    @Override
    public String toString() {
        return i + ".." + n;
    }
}
