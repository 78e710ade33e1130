// Stand-in for AndroidX's LiveData (androidx.lifecycle): a value whose observers are told of changes while their
// owner is at least started. onStartLoading and onStopLoading are onActive and onInactive.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveData {
    private static final Object NOT_SET = new Object();

    private final Map<B_2, Binding> observers = new LinkedHashMap<>();
    private Object value = NOT_SET;
    private int version = -1;
    private int activeCount;

    public void observe(t_2 owner, B_2 observer) {
        if (owner.a().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Binding existing = observers.get(observer);
        if (existing != null) {
            if (existing.owner != owner) {
                throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            }
            return;
        }
        Binding binding = new Binding(owner, observer);
        observers.put(observer, binding);
        owner.a().a(binding);
    }

    public void removeObserver(B_2 observer) {
        Binding binding = observers.remove(observer);
        if (binding == null) {
            return;
        }
        binding.owner.a().b(binding);
        binding.setActive(false);
    }

    public void onStartLoading() {
    }

    public void onStopLoading() {
    }

    public Object getValue() {
        return value == NOT_SET ? null : value;
    }

    /**
     * Unlike AndroidX LiveData, which throws IllegalStateException when setValue is called off the
     * main thread, this stub accepts the call on any thread.
     */
    public void setValue(Object newValue) {
        version++;
        value = newValue;
        for (Binding binding : new ArrayList<>(observers.values())) {
            dispatch(binding);
        }
    }

    /** Sets the value on the main thread, as LiveData does for results of background work. */
    public void postValue(Object newValue) {
        // Each call here posts its own task, so every posted value is set in turn; AndroidX
        // LiveData keeps only the latest pending value and posts one task until it runs.
        new Handler(Looper.getMainLooper()).post(() -> setValue(newValue));
    }

    private void dispatch(Binding binding) {
        if (!binding.active || binding.lastVersion >= version) {
            return;
        }
        binding.lastVersion = version;
        binding.observer.onChanged(value);
    }

    private final class Binding implements LifecycleEventObserver {
        final t_2 owner;
        final B_2 observer;
        boolean active;
        int lastVersion = -1;

        Binding(t_2 owner, B_2 observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(t_2 source, Lifecycle.Event event) {
            Lifecycle.State state = owner.a().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) {
                return;
            }
            active = nowActive;
            activeCount += nowActive ? 1 : -1;
            if (nowActive && activeCount == 1) {
                onStartLoading();
            } else if (!nowActive && activeCount == 0) {
                onStopLoading();
            }
            if (nowActive) {
                dispatch(this);
            }
        }
    }
}
