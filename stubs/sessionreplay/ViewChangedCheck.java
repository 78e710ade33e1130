// Stand-in for the session replay's change check (an invented package): did the screen draw again during capture?
package sessionreplay;

import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

public final class ViewChangedCheck implements Function0<Object>, ViewTreeObserver.OnDrawListener {
    private volatile boolean changed;

    /** Starts a new capture: later draws count as changes. */
    public void reset() {
        changed = false;
    }

    @Override
    public void onDraw() {
        changed = true;
    }

    @Override
    public Object invoke() {
        return changed;
    }
}
