// Stand-in for WorkManager's work launcher (androidx.work): runs a piece of work on the task executor.
package work

import app.task.TaskDispatcher

/** [taskExecutor] is the serial executor the work is handed to (TaskDispatcher id 4). */
class WorkLauncher(val taskExecutor: Any, private val work: Runnable) {
    fun launch() {
        TaskDispatcher(this, 4).run()
    }

    fun runWork() {
        work.run()
    }
}
