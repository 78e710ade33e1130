// Stand-in for a library's deferred initialiser (an invented package): runs its setup once, on first request.
package core

class DeferredInit(private val setup: Runnable) {
    @Volatile
    var initialized = false
        private set

    @Synchronized
    fun initialize() {
        if (initialized) return
        setup.run()
        initialized = true
    }
}
