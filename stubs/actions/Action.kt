// Stand-in for a merged library action (an invented package): a step run on request.
package actions

fun interface Action {
    fun invoke(): Any?
}
