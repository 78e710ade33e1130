// Stand-in for the holders of a MediaPipe vision task (an invented package): the task and a busy flag.
package vision

import java.util.concurrent.atomic.AtomicBoolean

class VisionTaskHolder(@Volatile var task: AutoCloseable?)

class BusyFlag {
    val busy = AtomicBoolean()
}
