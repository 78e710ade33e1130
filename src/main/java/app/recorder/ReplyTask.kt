package app.recorder

/** Tells a frame callback, on the thread that runs this, that no frame could be read. */
class ReplyTask(private val callback: FrameCallback, @JvmField val kind: Int) : Runnable {
    override fun run() {
        callback.onFailure()
    }
}
