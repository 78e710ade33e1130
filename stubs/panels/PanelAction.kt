// Stand-in for panel callbacks of a library (an invented package): an action and a refresh.
package panels

fun interface PanelAction {
    fun invoke()
}

/** Run after a 750 ms pause (TaskDispatcher id 7). */
fun interface DelayedRefresh {
    fun refresh()
}
