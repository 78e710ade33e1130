// Stand-in for the app-events SDK's Logger: printf-style logging per enabled behaviour.
package bridge

import android.util.Log
import fbevents.LogBehavior
import java.util.concurrent.CopyOnWriteArraySet

object SdkLogging {
    /** Only developer errors are logged unless more behaviours are enabled. */
    @JvmField
    val enabledBehaviors: MutableSet<LogBehavior> = CopyOnWriteArraySet(listOf(LogBehavior.DEVELOPER_ERRORS))

    @JvmStatic
    fun log(behavior: LogBehavior, tag: String, format: String, vararg args: Any?) {
        if (behavior !in enabledBehaviors) return
        val priority = if (behavior == LogBehavior.DEVELOPER_ERRORS) Log.WARN else Log.DEBUG
        Log.println(priority, tag, String.format(format, *args))
    }
}
