package app.tasks

/** A segment load: the key its result is cached under, and the result once the load produced one. */
class LoadRequest(private val key: Any) {
    @Volatile
    private var value: Any? = null

    fun key(): Any = key

    fun result(): Any? = value

    fun finish(result: Any?) {
        value = result
    }
}
