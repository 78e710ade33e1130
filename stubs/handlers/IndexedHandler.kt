// Stand-in for a stream pump's merged callback lambda without a target (an invented package).
package handlers

/**
 * Kind 25 is the pump's failure mark, posted before the listener hears of the error. It carries no
 * data, so running it only logs.
 */
class IndexedHandler(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            25 -> android.util.Log.d("StreamPump", "stream failed; waiting for stop")
            else -> throw IllegalStateException("unknown kind $kind")
        }
    }
}
