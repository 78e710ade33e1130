package app.transition

/** An animation run as part of a transition operation; it registers itself with that operation. */
class AnimationEffect(@JvmField val info: Info) {
    class Info(@JvmField val operation: TransitionOperation)

    init {
        info.operation.addEffect(this)
    }
}
