// Stand-in for the analytics SDK's session-replay settings (an invented package).
package settings;

public final class ReplaySettings {
    /** The least time, in milliseconds, between two captured screens. */
    public volatile long threshold;
}
