package app.engine

/** The player state the analytics read: its timeline and the index of the playing period. */
open class EnginePlayer(
    @Volatile @JvmField var timeline: EngineTimeline = EngineTimeline(emptyList()),
    @Volatile @JvmField var periodIndex: Int = 0,
) {
    open fun currentTimeline(): EngineTimeline = timeline

    open fun currentPeriodIndex(): Int = periodIndex
}
