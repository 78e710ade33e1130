// Stand-in for the connectivity plugin's pending "check" call under its obfuscated name (h7.a_2): the connectivity source (i) and the result (n).
package h7;

public final class a_2 {
    public final A0.r_2 i;
    public final y7.h_2 n;

    public a_2(A0.r_2 i, y7.h_2 n) {
        this.i = i;
        this.n = n;
    }
}
