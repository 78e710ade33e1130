// Stand-in for PostHog's QueueFile.Builder (com.posthog.internal): opens a queue file.
package queuefile

import analytics.QueueFile
import java.io.File
import java.io.IOException

/** [flags] is kept as given; only the legacy layout is written or read here. */
class QueueFileBuilder(private val file: File, val flags: Int) {
    var legacy = false

    @Throws(IOException::class)
    fun build(): QueueFile {
        if (!legacy) throw IOException("only the legacy queue file layout is supported")
        return QueueFile(file)
    }
}
