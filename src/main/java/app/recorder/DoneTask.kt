package app.recorder

import io.flutter.plugin.common.a_2

/** Replies success with no value to a Flutter call. */
class DoneTask(private val result: a_2, @JvmField val kind: Int) : Runnable {
    override fun run() {
        result.success(null)
    }
}
