package app.engine

import app.player.PlaybackTimeline

/** The periods a player can play, by uid, in play order. */
class EngineTimeline(private val periodUids: List<Any>) {
    fun isEmpty(): Boolean = periodUids.isEmpty()

    fun indexOfPeriod(uid: Any?): Int = periodUids.indexOf(uid)

    fun getPeriod(index: Int, period: PlaybackTimeline): PlaybackTimeline {
        period.uid = periodUids[index]
        period.index = index
        return period
    }
}
