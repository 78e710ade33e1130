/*
 * An immutable pair of flags returned by beginFrame; the constructor takes resetOnFailure before
 * active.
 */
package app.effects;

public final class StateFlags {
    public final boolean active;
    public final boolean resetOnFailure;

    public StateFlags(boolean resetOnFailure, boolean active) {
        this.resetOnFailure = resetOnFailure;
        this.active = active;
    }
}
