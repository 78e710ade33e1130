// Stand-in for an obfuscated library class (X2.o_2): a posted step whose static g runs the action it was built with.
package X2;

public final class o_2 {
    public final Runnable a;

    public o_2(Runnable a) {
        this.a = a;
    }

    public static void g(o_2 step) {
        step.a.run();
    }
}
