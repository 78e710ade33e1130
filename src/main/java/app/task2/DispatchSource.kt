package app.task2

/** Receives a result code and payload delivered by DispatchTask kind 0. */
fun interface DispatchReceiver {
    fun deliver(code: Int, payload: Any?)
}

/** The owner of a [receiver]; DispatchTask kind 0 delivers to it. */
class DispatchSource(@JvmField val receiver: Any?)
