package app.events

/** Where an event goes: the name of the registered backend, and the upload priority. */
class EventContext(@JvmField val backendName: String?, @JvmField val priority: Int = 0)
