// Stand-in for an HTTP client's connection to a server (an invented package): the TLS handshake it made.
package connection

import app.replay.LazyTask
import app.replay.PinningPolicy
import app.replay.TlsHandshake

class RemoteConnection(@JvmField val host: String) {
    @Volatile
    @JvmField
    var handshake: TlsHandshake? = null

    /** Checks the handshake's certificates against the pins for this connection's host. */
    fun checkPins(policy: PinningPolicy) {
        policy.check(host) { LazyTask(this, 2).invoke() }
    }
}
