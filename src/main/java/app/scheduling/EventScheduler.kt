package app.scheduling

import app.backend.EventBackend
import app.events.EventContext
import app.store.EventStore
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger

/** Hands events to their backend and keeps them in the store until an upload is run. */
class EventScheduler(@JvmField val guard: EventStore = EventStore()) {
    /** Backends by name. */
    class Backends {
        private val byName = ConcurrentHashMap<String, EventBackend>()

        fun register(name: String, backend: EventBackend) {
            byName[name] = backend
        }

        fun get(name: String?): EventBackend? = if (name == null) null else byName[name]
    }

    @JvmField
    val backends = Backends()

    /** Contexts with stored events waiting for an upload, with how many times each was scheduled. */
    @JvmField
    val scheduledUploads = ConcurrentHashMap<String, Int>()

    fun scheduleUpload(context: EventContext) {
        scheduledUploads.merge(context.backendName ?: "", 1, Int::plus)
    }

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("EventScheduler")
    }
}
