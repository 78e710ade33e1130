package app.tasks

/** The visible state of a segment loader: its label, and the controller that publishes its cache. */
class LoaderState(@JvmField val controller: Controller) {
    @Volatile
    @JvmField
    var label: String = ""

    class Cache {
        @JvmField
        val items: MutableMap<Any, Any> = LinkedHashMap()
    }

    class Registry {
        @JvmField
        val cache = Cache()
    }

    /** Publishes the cached results to its listeners when they have changed since the last update. */
    class Controller(@JvmField val registry: Registry = Registry()) {
        private val listeners = ArrayList<(Map<Any, Any>) -> Unit>()

        @Volatile
        @JvmField
        var pendingUpdate = false

        fun addListener(listener: (Map<Any, Any>) -> Unit) {
            listeners.add(listener)
        }

        fun update() {
            if (!pendingUpdate) return
            pendingUpdate = false
            val snapshot = LinkedHashMap(registry.cache.items)
            listeners.forEach { it(snapshot) }
        }
    }
}
