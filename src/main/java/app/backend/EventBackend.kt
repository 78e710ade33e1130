package app.backend

import app.events.BackendEvent

/** A transport backend. Before an event is stored, the backend adds what it needs to it. */
fun interface EventBackend {
    fun decorate(event: BackendEvent): BackendEvent
}
