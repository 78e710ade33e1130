// Stand-in for a byte-stream pump of a plugin (an invented package): copies a source to a sink on its own thread.
package streaming

import app.task.TaskDispatcher
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue

/** Commands to a running pump. */
sealed class Command

object Pause : Command()

object Resume : Command()

/** Ends the pump; [reply] is told once it has stopped, with [token] handed back. */
class Stop(val reply: StopReply, val token: Any?) : Command()

/** Ends the pump as a failure with [error]. */
class Failure(val error: Throwable) : Command()

fun interface StopReply {
    fun onStopped(failure: Throwable?, token: Any?)
}

class ErrorEvent(val error: Throwable)

/**
 * The copy loop is TaskDispatcher id 21 on a thread of its own. [post] runs callbacks on [callbacks]
 * (for example the main thread); [listener] hears about a failure.
 */
class StreamPump(
    var source: Source?,
    var sink: Sink?,
    private val callbacks: Executor,
    val listener: (StreamPump, ErrorEvent) -> Unit
) {
    fun interface Source {
        /** The next bytes; an empty array when none are ready. */
        fun read(): ByteArray
    }

    fun interface Sink {
        fun write(bytes: ByteArray)
    }

    val commands = LinkedBlockingQueue<Command>()

    fun start(): Thread = Thread(TaskDispatcher(this, 21), "StreamPump").also { it.start() }

    fun pause() {
        commands.add(Pause)
    }

    fun resume() {
        commands.add(Resume)
    }

    fun stop(reply: StopReply, token: Any? = null) {
        commands.add(Stop(reply, token))
    }

    fun fail(error: Throwable) {
        commands.add(Failure(error))
    }

    fun post(callback: Runnable) {
        callbacks.execute(callback)
    }

    /** Tells the stop's [reply] that the pump has ended, with the failure if there was one. */
    fun complete(reply: StopReply, failure: Throwable?, token: Any?) {
        reply.onStopped(failure, token)
    }
}
