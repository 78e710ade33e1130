package app.scheduling

import app.events.BackendEvent
import app.events.EventContext

/** The critical section of scheduling: store the event, then ask for an upload of its backend. */
class ScheduledEventTask(
    private val scheduler: EventScheduler,
    private val context: EventContext,
    private val event: BackendEvent,
    @JvmField val kind: Int,
) : () -> Unit {
    override fun invoke() {
        scheduler.guard.persist(context, event)
        scheduler.scheduleUpload(context)
    }
}
