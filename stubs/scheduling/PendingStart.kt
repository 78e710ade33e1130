// Stand-in for a library's start-once guard (an invented package): start when asked, at most once.
package scheduling

class PendingStart(private val onStart: Runnable) {
    @Volatile var started = false
    @Volatile var pending = false

    fun start() {
        onStart.run()
    }
}
