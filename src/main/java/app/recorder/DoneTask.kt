package app.recorder

import io.flutter.plugin.common.MethodChannel

/** Replies success with no value to a Flutter call. */
class DoneTask(private val result: MethodChannel.Result, @JvmField val kind: Int) : Runnable {
    override fun run() {
        result.success(null)
    }
}
