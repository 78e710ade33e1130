// Stand-in for a library's scheduler part, which knows the context and the clock.
package scheduling;

import components.Timer;
import contexts.ContextHolder;

public final class ScheduledComponent {
    public final ContextHolder context;
    public final Timer timer;

    public ScheduledComponent(ContextHolder context, Timer timer) {
        this.context = context;
        this.timer = timer;
    }
}
