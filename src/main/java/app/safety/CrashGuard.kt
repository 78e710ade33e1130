package app.safety

import android.util.Log
import java.util.Collections
import java.util.WeakHashMap

/**
 * Crash shield of the app-events SDK code: an object (usually a class) whose code threw is reported
 * here and marked as crashing, and callers skip it from then on instead of failing again.
 */
object CrashGuard {
    private val crashing: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    @JvmStatic
    fun isCrashing(target: Any): Boolean = target in crashing

    @JvmStatic
    fun report(error: Throwable, target: Any) {
        crashing.add(target)
        Log.w("CrashGuard", "disabled ${if (target is Class<*>) target.name else target.javaClass.name} after a crash", error)
    }

    /** Clears every mark, for a new session. */
    @JvmStatic
    fun reset() {
        crashing.clear()
    }
}
