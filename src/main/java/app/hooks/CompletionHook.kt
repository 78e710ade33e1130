package app.hooks

/** Run once when a piece of work has finished, whatever its outcome. */
fun interface CompletionHook {
    operator fun invoke()
}
