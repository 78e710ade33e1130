package app.events

/** One event to send to a transport backend, with the metadata a backend may add. */
class BackendEvent(
    @JvmField val name: String,
    @JvmField val payload: ByteArray,
    @JvmField val timeMs: Long,
    @JvmField val metadata: Map<String, String> = emptyMap(),
) {
    fun withMetadata(extra: Map<String, String>): BackendEvent = BackendEvent(name, payload, timeMs, metadata + extra)
}
