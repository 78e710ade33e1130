package app.player

/** One period of a timeline, filled in by EngineTimeline.getPeriod so callers can reuse it. */
class PlaybackTimeline {
    @JvmField
    var uid: Any? = null

    @JvmField
    var index: Int = -1
}
