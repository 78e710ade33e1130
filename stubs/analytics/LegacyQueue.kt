// Stand-in for PostHog's legacy event queue (com.posthog.internal): the settings and API its flush uses.
package analytics

/**
 * The legacy queue file is flushed by TaskDispatcher id 11. Entries that do not decode are dropped here
 * so that a flush always moves on.
 */
class LegacyQueue(val config: AnalyticsConfig, val api: EventApi = BatchApi(config)) {

    /**
     * A corrupt entry at the head is removed at once. One further back ends the current batch before
     * it, so the batch's decoded entries are removed from the head first and the corrupt one is the
     * head of the next pass.
     */
    fun handleCorruptEntry(iterator: QueueFileIterator, error: Throwable?) {
        if (iterator.returnedHead()) {
            config.logger.log("Event is corrupted and will be deleted" + (if (error != null) ": $error" else "") + ".")
            iterator.queue.remove()
        } else {
            iterator.finish()
        }
    }
}
