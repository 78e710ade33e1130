// Stand-in for AndroidX's LifecycleEventObserver (androidx.lifecycle).
package androidx.lifecycle;

public interface LifecycleEventObserver {
    void onStateChanged(t_2 source, Lifecycle.Event event);
}
