package app.tasks

import java.io.OutputStream

/** Where written bytes go. */
class StreamSink(@JvmField val output: OutputStream)
