package app.common

import android.util.Log

/** The log of a component's core: plain lines under one tag. */
class CoreLogger(private val tag: String) {
    fun log(message: String) {
        Log.i(tag, message)
    }
}
