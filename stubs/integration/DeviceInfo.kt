// Stand-in for the analytics SDK's device info (an invented package): the carrier name, refreshed off the caller's thread.
package integration

import android.content.Context
import app.task.TaskDispatcher
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class DeviceInfo(val context: Context) {
    @Volatile
    var carrierName: String? = null

    /** Set while a refresh is queued or running, so only one runs at a time. */
    val refreshing = AtomicBoolean()

    fun refreshCarrierName(executor: Executor) {
        if (refreshing.compareAndSet(false, true)) executor.execute(TaskDispatcher(this, 2))
    }
}
