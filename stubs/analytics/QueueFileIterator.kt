// Stand-in for PostHog's QueueFile element iterator (com.posthog.internal): reads entries from the head on.
package analytics

class QueueFileIterator(val queue: QueueFile) : Iterator<ByteArray> {
    private var position = queue.first
    private var remaining = queue.size
    private var lastReturned = -1

    override fun hasNext(): Boolean = remaining > 0

    override fun next(): ByteArray {
        if (remaining <= 0) throw NoSuchElementException()
        val data = queue.read(position)
        lastReturned = position
        position += 4 + data.size
        remaining--
        return data
    }

    /** True when the entry last returned is still the head of the queue. */
    fun returnedHead(): Boolean = queue.size > 0 && lastReturned == queue.first

    /** Ends the iteration before the next entry. */
    fun finish() {
        remaining = 0
    }
}
