// Stand-in for PostHog's QueueFile (com.posthog.internal, a tape-style queue file) in its legacy layout.
package analytics

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile

/**
 * A file of byte-array entries kept in order. The legacy header is four big-endian ints: file length,
 * entry count, position of the first entry and position of the last entry. Each entry is its length
 * (an int) followed by its bytes. Removing the head only moves the first position, so the positions of
 * the other entries stay valid; the file is cut back to the header once it is empty.
 */
class QueueFile(file: File) : Closeable {
    private val raf = RandomAccessFile(file, "rwd")
    private var count = 0
    internal var first = 0
        private set
    private var last = 0

    init {
        if (raf.length() < HEADER) {
            writeHeader()
        } else {
            raf.seek(0)
            raf.readInt()
            count = raf.readInt()
            first = raf.readInt()
            last = raf.readInt()
        }
    }

    val size: Int
        @Synchronized get() = count

    @Synchronized
    fun add(data: ByteArray) {
        val position = if (count == 0) HEADER else last + 4 + lengthAt(last)
        raf.seek(position.toLong())
        raf.writeInt(data.size)
        raf.write(data)
        if (count == 0) first = position
        last = position
        count++
        writeHeader()
    }

    /** Removes the head entry; NoSuchElementException when there is none. */
    @Synchronized
    fun remove() {
        if (count == 0) throw NoSuchElementException()
        if (count == 1) {
            count = 0
            first = 0
            last = 0
            raf.setLength(HEADER.toLong())
        } else {
            first += 4 + lengthAt(first)
            count--
        }
        writeHeader()
    }

    @Synchronized
    internal fun lengthAt(position: Int): Int {
        raf.seek(position.toLong())
        return raf.readInt()
    }

    @Synchronized
    internal fun read(position: Int): ByteArray {
        val data = ByteArray(lengthAt(position))
        raf.readFully(data)
        return data
    }

    override fun close() {
        raf.close()
    }

    private fun writeHeader() {
        raf.seek(0)
        raf.writeInt(maxOf(raf.length(), HEADER.toLong()).toInt())
        raf.writeInt(count)
        raf.writeInt(first)
        raf.writeInt(last)
    }

    private companion object {
        const val HEADER = 16
    }
}
