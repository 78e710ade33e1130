package app.support

import android.util.Log

/** Builds the errors that channel callbacks fail with. */
object Outlines {
    /** An error reported over a channel: its code, message and details. */
    class ChannelError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

    /** Builds the error and logs it, as nothing else may see it. */
    @JvmStatic
    fun error(code: String, message: String?, details: Any?): ChannelError {
        Log.e("Outlines", "$code: $message")
        return ChannelError(code, message, details)
    }
}
