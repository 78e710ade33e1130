package app.transition

/**
 * A fragment transition operation. It is complete once every effect added to it has been
 * completed; then its completion listeners run once.
 */
class TransitionOperation {
    private val effects = LinkedHashSet<AnimationEffect>()
    private val onComplete = ArrayList<Runnable>()

    @Volatile
    @JvmField
    var isComplete = false

    fun addEffect(effect: AnimationEffect) {
        synchronized(this) { effects.add(effect) }
    }

    fun addCompletionListener(listener: Runnable) {
        synchronized(this) { onComplete.add(listener) }
    }

    fun completeEffect(effect: AnimationEffect) {
        val listeners: List<Runnable>
        synchronized(this) {
            if (!effects.remove(effect) || effects.isNotEmpty() || isComplete) return
            isComplete = true
            listeners = onComplete.toList()
        }
        listeners.forEach { it.run() }
    }
}
