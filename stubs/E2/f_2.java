// Stand-in for an obfuscated pool (E2.f_2): a chain of nodes (d) to hand back to their owner (c), a current entry (e) and two counters (a, b).
package E2;

public final class f_2 {
    public Object d;
    public final Object c;
    public Object e;
    public int a;
    public int b;

    public f_2(Object c) {
        this.c = c;
    }
}
