// Stand-in for a renderer's frame plumbing (an invented package): a frame target, a pending count and a vsync loop.
package render

import android.view.Choreographer
import app.task.TaskDispatcher

class FrameHost(@JvmField val frameTarget: FrameTarget) {
    fun interface FrameTarget {
        fun onFrame()
    }
}

class PendingCounter {
    @Volatile
    var pending = 0
}

/** Calls [onFrame] on every vsync while running; each callback re-arms the loop (TaskDispatcher id 14). */
class VsyncLoop(val choreographer: Choreographer, private val onFrame: (Long) -> Unit) : Choreographer.VsyncCallback {
    @Volatile
    var running = false

    fun start() {
        running = true
        TaskDispatcher(this, 14).run()
    }

    fun stop() {
        running = false
        choreographer.removeVsyncCallback(this)
    }

    override fun onVsync(data: Choreographer.FrameData) {
        if (!running) return
        onFrame(data.frameTimeNanos)
        TaskDispatcher(this, 14).run()
    }
}
