package app.replies

import app.support.Outlines
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Turns Dart's reply to a channel message into a call of [callback]: a list of more than one
 * element is an error [code, message, details], any other list is success, and anything else
 * means no one answered on the channel.
 */
class ReplyHandler(private val callback: (Result<Unit>) -> Unit, @JvmField val kind: Int) : BasicMessageChannel.Reply {
    override fun reply(reply: Any?) {
        val result = when {
            reply is List<*> && reply.size > 1 ->
                Result.failure(Outlines.ChannelError(reply[0] as String, reply[1] as String?, reply[2]))
            reply is List<*> -> Result.success(Unit)
            else -> Result.failure(Outlines.ChannelError("channel-error", "Unable to establish connection on channel.", ""))
        }
        callback(result)
    }
}
