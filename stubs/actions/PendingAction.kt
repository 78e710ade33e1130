// Stand-in for a deferred action of the app (an invented package): work that runs when invoked.
package actions

fun interface PendingAction {
    fun invoke(): Any?
}
