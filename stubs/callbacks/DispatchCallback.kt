// Stand-in for merged library lambdas (an invented package): a queued work step and a channel reply adapter.
package callbacks

import bridge.ReplyHandler
import io.flutter.plugin.common.BasicMessageChannel
import work.WorkLauncher

/**
 * Kind 4 runs a WorkLauncher's work. Kind 20 turns a channel reply into a ReplyHandler call: a list of
 * more than one element is an error [code, message, details], another list is success, anything else
 * means no one answered on the channel.
 */
class DispatchCallback(private val target: Any?, private val kind: Int) : Runnable, BasicMessageChannel.Reply {
    override fun run() {
        when (kind) {
            4 -> (target as WorkLauncher).runWork()
            else -> throw IllegalStateException("kind $kind is not a runnable")
        }
    }

    override fun reply(reply: Any?) {
        when (kind) {
            20 -> {
                val error = when {
                    reply is List<*> && reply.size > 1 -> RuntimeException("${reply[0]}: ${reply[1]}")
                    reply is List<*> -> null
                    else -> IllegalStateException("Unable to establish connection on channel.")
                }
                (target as ReplyHandler).invoke(error)
            }
            else -> throw IllegalStateException("kind $kind is not a reply")
        }
    }
}
