// Stand-in for AndroidX's frame-metrics listener under its obfuscated name (x.c_2): counts the frames and frames dropped it is told of.
package x;

import android.view.FrameMetrics;
import android.view.Window;

public final class c_2 implements Window.OnFrameMetricsAvailableListener {
    public int frames;
    public int dropped;

    @Override
    public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        frames++;
        dropped += dropCountSinceLastInvocation;
    }
}
