// Stand-in for a dependency-injection factory that joins two provided parts into one.
package binding;

import components.Component;
import dagger.internal.DoubleCheck;
import provision.ValueProvider;
import io.flutter.plugin.common.BinaryMessenger.TaskQueue;

public final class ProviderPair implements ValueProvider {
    public final int kind;
    private final DoubleCheck first;
    private final DoubleCheck second;

    public ProviderPair(int kind, DoubleCheck first, DoubleCheck second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /** Kind 21 completes the base component with the task queue the second provider makes. */
    @Override
    public Object get() {
        if (kind != 21) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        Component base = (Component) first.get();
        return new Component(base.context, base.executor, base.scheduler, (TaskQueue) second.get());
    }
}
