// Stand-in for webview_flutter_android's instance manager (pigeon): instances by id, released when collected.
package bridge

import android.os.Handler
import android.os.Looper
import app.task.TaskDispatcher
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** A weak reference to a tracked instance, queued on the tracker's queue once the instance is collected. */
class TrackedReference(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)

/**
 * Keeps each instance weakly, and strongly until Dart releases it. Every [cleanupDelay] ms the cleanup
 * (TaskDispatcher id 18) tells Dart, through [finalizationListener]'s InstanceManagerApi, about the
 * instances that were collected.
 */
class InstanceTracker(api: InstanceManagerApi, val cleanupDelay: Long = 3000L) {
    /** The object whose [target] is the API that collected ids are reported to. */
    class FinalizationListener(@JvmField val target: Any?)

    val finalizationListener = FinalizationListener(api)
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds = HashMap<TrackedReference, Long>()
    val weakInstances = HashMap<Long, TrackedReference>()
    val strongInstances = HashMap<Long, Any>()
    val handler = Handler(Looper.getMainLooper())
    val cleanupRunnable: Runnable = TaskDispatcher(this, 18)

    @Volatile
    var stopped = false
        private set

    init {
        handler.postDelayed(cleanupRunnable, cleanupDelay)
    }

    fun addInstance(instance: Any, identifier: Long) {
        val reference = TrackedReference(instance, referenceQueue)
        weakInstances[identifier] = reference
        referenceIds[reference] = identifier
        strongInstances[identifier] = instance
    }

    fun getInstance(identifier: Long): Any? = weakInstances[identifier]?.get()

    fun identifierOf(instance: Any): Long? = referenceIds.entries.firstOrNull { it.key.get() === instance }?.value

    /** Identifiers of instances made on this side start above those that Dart hands out. */
    fun addHostCreatedInstance(instance: Any): Long {
        val identifier = maxOf(MIN_HOST_IDENTIFIER, (weakInstances.keys.maxOrNull() ?: 0L) + 1)
        addInstance(instance, identifier)
        return identifier
    }

    /** Whether the instance itself (not an equal one) is tracked. */
    fun contains(instance: Any): Boolean = weakInstances.values.any { it.get() === instance }

    /** Dart no longer needs the instance; it stays reachable only weakly. */
    fun remove(identifier: Long): Any? = strongInstances.remove(identifier)

    private companion object {
        const val MIN_HOST_IDENTIFIER = 65536L
    }

    fun stop() {
        handler.removeCallbacks(cleanupRunnable)
        stopped = true
    }
}

/** Kind 0: the completion of a removeStrongReference message for [identifier]; a failure is logged. */
class ReplyHandler(val identifier: Long, private val kind: Int) {
    fun invoke(error: Throwable?) {
        if (kind == 0 && error != null) {
            android.util.Log.w("InstanceManager", "removeStrongReference($identifier) failed: ${error.message}")
        }
    }
}
