package app.async

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The producer side of a one-shot task: whoever ran the work completes it once, and waiters or
 * listeners then see the result. Later completions are ignored.
 */
class TaskSource {
    private val done = CountDownLatch(1)
    private val listeners = ArrayList<(Any?) -> Unit>()

    @Volatile
    var result: Any? = null
        private set

    val isComplete: Boolean
        get() = done.count == 0L

    fun complete(value: Any?) {
        val toNotify: List<(Any?) -> Unit>
        synchronized(this) {
            if (isComplete) return
            result = value
            done.countDown()
            toNotify = listeners.toList()
            listeners.clear()
        }
        toNotify.forEach { it(value) }
    }

    /** Runs the listener with the result, at once when the task is already complete. */
    fun addListener(listener: (Any?) -> Unit) {
        synchronized(this) {
            if (!isComplete) {
                listeners.add(listener)
                return
            }
        }
        listener(result)
    }

    fun await(timeoutMs: Long): Boolean = done.await(timeoutMs, TimeUnit.MILLISECONDS)
}
