// Stand-in for a stream pump's merged callback lambda (an invented package): finishes a stop.
package dispatch

import streaming.Stop
import streaming.StreamPump

/** Kind 11: the pump stopped on request, without a failure. */
class PumpCallback(private val kind: Int, private val pump: StreamPump, private val stop: Stop) : Runnable {
    override fun run() {
        when (kind) {
            11 -> pump.complete(stop.reply, null, stop.token)
            else -> throw IllegalStateException("unknown kind $kind")
        }
    }
}
