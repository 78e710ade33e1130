// Stand-in for the app-events SDK's Conversions API response callback: success, retry or drop.
package capi

import bridge.SdkLogging
import fbevents.LogBehavior

/**
 * Handles the gateway's answer for one sent [batch]. A retry status puts the batch back at the front
 * of the buffer (keeping the newest MAX_BUFFERED events) until MAX_RETRIES retries in a row have
 * failed; then, as for any other failure, the batch is dropped.
 */
class ResponseHandler(private val batch: List<Map<String, Any>>) {
    fun invoke(body: String?, statusCode: Int?) {
        val gateway = ConversionsGateway
        if (statusCode != null && statusCode in gateway.acceptedStatusCodes) {
            gateway.retries = 0
            return
        }
        if (statusCode != null && statusCode in gateway.retryStatusCodes && gateway.retries < ConversionsGateway.MAX_RETRIES) {
            gateway.retries++
            val buffer = gateway.bufferedEvents()
            buffer.addAll(0, batch)
            val overflow = buffer.size - ConversionsGateway.MAX_BUFFERED
            if (overflow > 0) buffer.subList(0, overflow).clear()
            SdkLogging.log(LogBehavior.APP_EVENTS, "CAPITransformerWebRequests", "Retrying %s events (status %s)", batch.size, statusCode)
            return
        }
        SdkLogging.log(
            LogBehavior.DEVELOPER_ERRORS, "CAPITransformerWebRequests",
            "Dropped %s events (status %s): %s", batch.size, statusCode, body
        )
    }
}
