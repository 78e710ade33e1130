// Stand-in for Sentry's SentryReplayEvent (io.sentry): only its replay type is used here.
package io.sentry;

public final class SentryReplayEvent {
    public enum ReplayType {
        SESSION, BUFFER
    }

    public ReplayType replayType = ReplayType.SESSION;
}
