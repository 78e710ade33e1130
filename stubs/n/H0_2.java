// Stand-in for Sentry's frame-metrics holder under its obfuscated name (n.H0_2): the lazily made FrameMetricsAggregator (i).
package n;

import io.sentry.util.LazyEvaluator;

public final class H0_2 {
    public final LazyEvaluator i;

    public H0_2(LazyEvaluator i) {
        this.i = i;
    }
}
