package app.recorder

/** Runs a function when a handler gets to it; the function's result is not used. */
class HandlerTask(private val action: () -> Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        action()
    }
}
