// Stand-in for an obfuscated library class (X2.s_2): the wrapper a receiver gets a delivered value in.
package X2;

public final class s_2 {
    public final Object value;

    private s_2(Object value) {
        this.value = value;
    }

    public static s_2 b(Object value) {
        return new s_2(value);
    }
}
