// Stand-in for a channel transport's session holder, which reports session failures to one listener.
package errors

/**
 * Keeps the transport's active session and closes sessions on request. Errors go to [listener], which
 * the closing callback (ReplayTask kind 8) calls once a session is closed.
 */
open class ExceptionSink(@JvmField val listener: Listener) {
    fun interface Listener {
        fun onError(error: Throwable?)
    }

    /** One open session; [source] is the channel source it reads from. */
    class Session(@JvmField val source: Any?) {
        @JvmField
        var closed = false

        @JvmField
        var closeCause: Throwable? = null
    }

    @JvmField
    var active: Session? = null

    /** Opens a session on the given source and makes it the active one. */
    fun open(source: Any?): Session {
        val session = Session(source)
        active = session
        return session
    }

    /** Closes the session with its cause, then runs onClosed, which tells the listener. */
    fun closeSession(session: Session, cause: Throwable?, onClosed: () -> Any?) {
        if (!session.closed) {
            session.closed = true
            session.closeCause = cause
        }
        onClosed()
    }
}
