package app.source

/** Names one media period: the uid of its period in the timeline and its window sequence number. */
data class PeriodKey(@JvmField val periodUid: Any, @JvmField val windowSequenceNumber: Long = -1L)
