package app.player

/** A media load that made progress or finished: what was loaded and how much. */
class LoadEvent(@JvmField val uri: String?, @JvmField val bytesLoaded: Long, @JvmField val elapsedMs: Long)
