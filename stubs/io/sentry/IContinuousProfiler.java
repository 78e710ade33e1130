// Stand-in for Sentry's IContinuousProfiler (io.sentry).
package io.sentry;

public interface IContinuousProfiler {
    void close(boolean isTerminating);
}
