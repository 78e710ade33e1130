// Stand-in for kotlin.jvm.internal.FunctionReferenceImpl under its obfuscated name: a bound function reference.
package i8;

public class g {
    public final int arity;
    /** The bound receiver the reference is called on. */
    public final Object n;
    public final Class<?> owner;
    public final String name;
    public final String signature;
    public final int flags;

    public g(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int unused) {
        this.arity = arity;
        this.n = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
