// Stand-in for the app-events SDK's Conversions API gateway state: credentials and the event buffer.
package capi

object ConversionsGateway {
    /** The gateway's settings; [cloudBridgeUrl] is the base URL that events are posted to. */
    class Credentials(val datasetId: String, val cloudBridgeUrl: String, val accessKey: String)

    /** Unset until [configure]; reading it before throws UninitializedPropertyAccessException. */
    lateinit var credentials: Credentials

    /** Events waiting to be sent, oldest first. */
    var eventBuffer: MutableList<Map<String, Any>> = ArrayList()

    @JvmField
    val acceptedStatusCodes: Set<Int> = setOf(200, 202)

    /** Statuses after which a batch goes back into the buffer, at most [MAX_RETRIES] times in a row. */
    @JvmField
    val retryStatusCodes: Set<Int> = setOf(429, 503, 504)

    const val MAX_RETRIES = 5
    const val MAX_BUFFERED = 1000

    @Volatile
    var retries = 0

    fun bufferedEvents(): MutableList<Map<String, Any>> = eventBuffer

    fun configure(datasetId: String, cloudBridgeUrl: String, accessKey: String) {
        credentials = Credentials(datasetId, cloudBridgeUrl, accessKey)
    }
}
