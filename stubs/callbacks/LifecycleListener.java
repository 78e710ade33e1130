// Stand-in for a library's component lifecycle callbacks (start, configuration change, memory trim, release).
package callbacks;

public interface LifecycleListener {
    void onStart();

    void onConfigChanged(int changes);

    void onTrimMemory(int level);

    void release();
}
