package app.store

import app.events.BackendEvent
import app.events.EventContext

/**
 * Keeps scheduled events until they are uploaded. Work that reads and writes the store runs as one
 * critical section under the store's lock.
 */
class EventStore {
    class Entry(@JvmField val context: EventContext, @JvmField val event: BackendEvent)

    private val lock = Any()
    private val entries = ArrayList<Entry>()

    fun <T> runCritical(section: () -> T): T = synchronized(lock) { section() }

    fun persist(context: EventContext, event: BackendEvent) {
        synchronized(lock) { entries.add(Entry(context, event)) }
    }

    fun pending(backendName: String?): List<Entry> = synchronized(lock) {
        entries.filter { it.context.backendName == backendName }
    }
}
