// Stand-in for an obfuscated library class (Y6.e_2): one queued task.
package Y6;

public final class e_2 {
    public final Runnable a;

    public e_2(Runnable a) {
        this.a = a;
    }
}
