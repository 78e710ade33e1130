// Stand-in for AndroidX's FrameMetricsAggregator implementation under its obfuscated name (N3.m_2): the watched activities (c) and the listener on their windows (d).
package N3;

import android.app.Activity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class m_2 {
    public final ArrayList<WeakReference<Activity>> c = new ArrayList<>();
    public final x.c_2 d = new x.c_2();
}
