// Stand-in for a library's top-level component: the context, executor, clock-aware scheduler and task queue it runs on.
package components;

import android.content.Context;

import java.util.concurrent.Executor;

import scheduling.ScheduledComponent;
import io.flutter.plugin.common.BinaryMessenger.TaskQueue;

public final class Component {
    public final Context context;
    public final Executor executor;
    public final ScheduledComponent scheduler;
    public final TaskQueue queue;

    public Component(Context context, Executor executor, ScheduledComponent scheduler, TaskQueue queue) {
        this.context = context;
        this.executor = executor;
        this.scheduler = scheduler;
        this.queue = queue;
    }
}
