// Stand-in for AndroidX's FrameMetricsAggregator (androidx.core.app), with its implementation under the obfuscated field a.
package androidx.core.app;

public class FrameMetricsAggregator {
    public final N3.m_2 a = new N3.m_2();
}
