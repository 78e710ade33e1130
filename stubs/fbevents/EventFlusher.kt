// Stand-in for the app-events SDK's event queue flush: sends the queued requests through the Conversions API.
package fbevents

import app.task.TaskDispatcher
import java.util.concurrent.ConcurrentLinkedQueue

class EventFlusher {
    private val pending = ConcurrentLinkedQueue<ConversionsRequest>()

    fun add(request: ConversionsRequest) {
        pending.add(request)
    }

    /** Transforms and posts every queued request in order (TaskDispatcher id 9 each). */
    fun flush() {
        while (true) {
            val request = pending.poll() ?: break
            TaskDispatcher(request, 9).run()
        }
    }
}
