// Stand-in for media3's ListenerSet pieces (androidx.media3.common.util): listener holders, events and actions.
package listeners

fun interface ListenerAction {
    fun invoke()
}

/** One event sent to each listener. */
fun interface ListenerEvent {
    fun invoke(listener: Any?)
}

/** A listener in a set, with the event flags it has been sent since it was last flushed. */
class ListenerHolder(@JvmField val listener: Any?) {
    /** The event kinds recorded for this listener. */
    class Flags {
        private val set = java.util.BitSet()

        fun add(flag: Int) {
            set.set(flag)
        }

        fun contains(flag: Int): Boolean = set.get(flag)
    }

    @JvmField val flags = Flags()
    @JvmField var notified = false
    @JvmField @Volatile var released = false

    fun release() {
        released = true
    }
}
