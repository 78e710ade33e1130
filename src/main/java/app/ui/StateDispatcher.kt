package app.ui

import java.util.concurrent.CopyOnWriteArrayList

/** Hands each state update to every listener, in the order they were added. */
class StateDispatcher {
    private val listeners = CopyOnWriteArrayList<(StateUpdate) -> Unit>()

    @Volatile
    @JvmField
    var lastUpdate: StateUpdate? = null

    fun addListener(listener: (StateUpdate) -> Unit) {
        listeners.add(listener)
    }

    fun dispatch(update: StateUpdate) {
        lastUpdate = update
        listeners.forEach { it(update) }
    }
}
