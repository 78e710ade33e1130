// Stand-in for a dependency-injection factory that builds the base component from its parts.
package components;

import android.content.Context;

import java.util.concurrent.Executor;

import contexts.ContextHolder;
import dagger.internal.DoubleCheck;
import provision.ValueProvider;
import scheduling.ScheduledComponent;

public final class ComponentFactory implements ValueProvider {
    private final ContextHolder context;
    private final DoubleCheck executor;
    private final ScheduledComponent scheduler;
    public final int kind;

    public ComponentFactory(ContextHolder context, DoubleCheck executor, ScheduledComponent scheduler, int kind) {
        this.context = context;
        this.executor = executor;
        this.scheduler = scheduler;
        this.kind = kind;
    }

    /** The base component has no task queue yet; the graph adds one on top of it. */
    @Override
    public Object get() {
        return new Component((Context) context.get(), (Executor) executor.get(), scheduler, null);
    }
}
