package app.engine

import app.shared.PeriodQueueTracker

/** A playback engine with its analytics, which follow the player's queue of media periods. */
class PlaybackEngine(player: EnginePlayer) {
    class Analytics(@JvmField val player: EnginePlayer) {
        @JvmField
        val tracker = PeriodQueueTracker()
    }

    @JvmField
    val analytics = Analytics(player)
}
