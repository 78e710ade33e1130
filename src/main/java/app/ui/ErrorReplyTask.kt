package app.ui

import io.flutter.plugin.common.MethodChannel

/**
 * Replies an error to a Flutter call: code "-1", the message or else the exception's text, and the
 * cause's text as details.
 */
class ErrorReplyTask(@JvmField val kind: Int, private val result: MethodChannel.Result, private val error: Throwable) : Runnable {
    override fun run() {
        result.error("-1", error.message ?: error.toString(), error.cause?.toString())
    }
}
