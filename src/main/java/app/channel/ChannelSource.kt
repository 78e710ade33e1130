package app.channel

/** Where a channel session reads from; sessions are matched to their source by identity. */
class ChannelSource(@JvmField val name: String)
