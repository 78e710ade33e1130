// Stand-in for an obfuscated library class (f3.i_2): Z runs its pending update once.
package f3;

public final class i_2 {
    public Runnable pending;

    public void Z() {
        Runnable update = pending;
        pending = null;
        if (update != null) {
            update.run();
        }
    }
}
