// Stand-in for AndroidX's ProcessLifecycleOwner (androidx.lifecycle), with its private state under the obfuscated names callers use.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements t_2 {
    /** The process-wide instance. */
    public static final ProcessLifecycleOwner D = new ProcessLifecycleOwner();

    public final LifecycleRegistry A = new LifecycleRegistry(this);
    /** Started activities. */
    public int i;
    /** Resumed activities. */
    public int n;
    /** Whether ON_PAUSE was sent since the last resume. */
    public boolean x = true;
    /** Whether ON_STOP was sent since the last start. */
    public boolean y = true;

    @Override
    public Lifecycle a() {
        return A;
    }
}
