// Stand-in for WorkManager's SerialExecutor (androidx.work): runs tasks one after another on a backing executor.
package workexec

import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialTaskExecutor(private val backing: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(Runnable {
            try {
                command.run()
            } finally {
                scheduleNext()
            }
        })
        if (active == null) scheduleNext()
    }

    @Synchronized
    private fun scheduleNext() {
        active = tasks.poll()
        active?.let { backing.execute(it) }
    }

    @Synchronized
    fun hasPendingTasks(): Boolean = tasks.isNotEmpty()
}
