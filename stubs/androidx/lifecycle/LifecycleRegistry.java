// Stand-in for AndroidX's LifecycleRegistry (androidx.lifecycle).
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {
    private final t_2 owner;
    private final List<LifecycleEventObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(t_2 owner) {
        this.owner = owner;
    }

    /**
     * A new observer is brought up to the current state at once, one event per step, as AndroidX does.
     */
    @Override
    public void a(LifecycleEventObserver observer) {
        if (observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        Event[] ups = {Event.ON_CREATE, Event.ON_START, Event.ON_RESUME};
        for (int step = 0; step < ups.length && state.compareTo(ups[step].getTargetState()) >= 0; step++) {
            observer.onStateChanged(owner, ups[step]);
        }
    }

    @Override
    public void b(LifecycleEventObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        // A copy, so an observer may remove itself while the event is delivered.
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
            observer.onStateChanged(owner, event);
        }
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }
}
