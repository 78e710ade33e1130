// Stand-in for AndroidX's LifecycleOwner (androidx.lifecycle), under its obfuscated name.
package androidx.lifecycle;

public interface t_2 {
    /** getLifecycle under its obfuscated name. */
    Lifecycle a();
}
