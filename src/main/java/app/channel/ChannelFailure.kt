package app.channel

/** A failure reported by a channel source, with its cause when known. */
class ChannelFailure(@JvmField val cause: Throwable?)
