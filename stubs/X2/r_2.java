// Stand-in for an obfuscated library class (X2.r_2): a value waiting to be handed, wrapped, to its receiver.
package X2;

public final class r_2 {
    public interface Receiver {
        void h(Object result);
    }

    public final Receiver a;
    public final Object b;

    public r_2(Receiver a, Object b) {
        this.a = a;
        this.b = b;
    }
}
