// Stand-in for Sentry's ReplayController (io.sentry).
package io.sentry;

public interface ReplayController {
    void onAppSessionEnded();
}
