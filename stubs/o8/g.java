// Stand-in for kotlin.ranges.LongProgression under its obfuscated name: first (i) and last (n).
package o8;

public class g {
    public final long i;
    public final long n;

    public g(long first, long last) {
        this.i = first;
        this.n = last;
    }
}
