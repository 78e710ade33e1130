// Stand-in for Play services' Task (com.google.android.gms.tasks): a result that completes once, with listeners.
package com.google.android.gms.tasks

class Task<T> {
    fun interface Listener<T> {
        fun onComplete(task: Task<T>)
    }

    private val listeners = ArrayList<Listener<T>>()
    private var done = false

    @Volatile
    var result: T? = null
        private set

    @Volatile
    var error: Throwable? = null
        private set

    val isSuccessful: Boolean get() = done && error == null

    /** Runs [listener] when the task completes, at once if it already has. */
    fun addListener(listener: Listener<T>): Task<T> {
        synchronized(this) {
            if (!done) {
                listeners.add(listener)
                return this
            }
        }
        listener.onComplete(this)
        return this
    }

    fun complete(value: T) = finish(value, null)

    fun fail(failure: Throwable) = finish(null, failure)

    private fun finish(value: T?, failure: Throwable?) {
        val waiting: List<Listener<T>>
        synchronized(this) {
            check(!done) { "Task is already complete" }
            result = value
            error = failure
            done = true
            waiting = ArrayList(listeners)
            listeners.clear()
        }
        for (listener in waiting) listener.onComplete(this)
    }
}
