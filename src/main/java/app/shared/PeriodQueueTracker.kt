package app.shared

import app.collect.ImmutableSeq
import app.engine.EnginePlayer
import app.engine.EngineTimeline
import app.player.PlaybackTimeline
import app.source.PeriodKey

/**
 * Follows the queue of media periods for analytics: the first (playing) period, the current
 * (reading) one, the active period the player is at, and the timeline each of them belongs to.
 */
class PeriodQueueTracker {
    @JvmField
    var queue: ImmutableSeq = ImmutableSeq.of()

    @JvmField
    var firstPeriod: PeriodKey? = null

    @JvmField
    var currentPeriod: PeriodKey? = null

    @JvmField
    var activePeriod: PeriodKey? = null

    /** Scratch period reused while resolving. */
    @JvmField
    val window = PlaybackTimeline()

    /** The timeline of each tracked period that the latest timeline still holds. */
    @JvmField
    val timelines = LinkedHashMap<PeriodKey, EngineTimeline>()

    fun update(timeline: EngineTimeline) {
        timelines.clear()
        val keys = if (queue.isEmpty()) listOf(firstPeriod, currentPeriod) else queue.map { it as PeriodKey }
        for (key in keys + activePeriod) {
            if (key != null && timeline.indexOfPeriod(key.periodUid) >= 0) timelines[key] = timeline
        }
    }

    companion object {
        /**
         * The period of the queue that the player is at now. With an empty queue that is the
         * playing period, if it matches; null when none matches.
         */
        @JvmStatic
        fun resolve(player: EnginePlayer, queue: ImmutableSeq, playing: PeriodKey?, period: PlaybackTimeline): PeriodKey? {
            val timeline = player.currentTimeline()
            val uid = if (timeline.isEmpty()) null else timeline.getPeriod(player.currentPeriodIndex(), period).uid
            for (key in queue) {
                if ((key as PeriodKey).periodUid == uid) return key
            }
            if (queue.isEmpty() && playing != null && playing.periodUid == uid) return playing
            return null
        }
    }
}
