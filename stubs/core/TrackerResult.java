// Stand-in for kotlin.Unit under an invented name: the "done" value EffectsEngine.reset() returns.
package core;

public final class TrackerResult {
    public static final TrackerResult NONE = new TrackerResult();

    private TrackerResult() {
    }
}
