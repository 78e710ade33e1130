package app.support

import app.recorder.FrameCallback

/** Delivers a frame's RGBA bytes to its callback on the thread that runs this. */
class SupportTask(@JvmField val kind: Int, private val callback: FrameCallback, private val bytes: ByteArray) : Runnable {
    override fun run() {
        callback.onFrame(bytes)
    }
}
