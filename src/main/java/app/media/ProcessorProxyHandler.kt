/*
 * Runs in-place audio mixing for calls made on a proxy. KIND_MUSIC casts the target to
 * MusicPlayerBridge; any other kind reads a ScreenShareAudioTap from a Ref.ObjectRef. On
 * "process", the frame's floats are copied into the target's reusable scratch array. Under the
 * target's lock, each sample is gained, summed with the next sample drained from the target's ring
 * buffer, clamped, and written back into the same buffer. Initialize and reset are only logged,
 * and Object methods are answered by proxy identity.
 */
package app.media

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.jvm.internal.Ref
import kotlin.math.min

class ProcessorProxyHandler(
    val target: Any,
    val kind: Int,
) : InvocationHandler {

    /**
     * Dispatch is by method name alone, so overloads sharing a name take the same path, and
     * unknown names return null.
     */
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        return when (kind) {
            KIND_MUSIC -> {
                val player = target as MusicPlayerBridge
                when (method.name) {
                    "initialize", "reset" -> {
                        Log.i("MusicPlayer", "${method.name}(${args!!.joinToString()})")
                        null
                    }
                    "process" -> {
                        val frameCount = args!![1] as Int
                        val frameBuffer = args[2] as ByteBuffer
                        // The rate is derived as if each call carries 10 ms of audio, so 480
                        // frames gives 48000. It is pushed to the player and its decoder only when
                        // it changes.
                        val reportedRate = frameCount * 100
                        if (reportedRate != player.sampleRate) {
                            player.sampleRate = reportedRate
                            player.decoder?.sampleRate = reportedRate
                        }
                        // The duplicate is read in native order without moving the caller's buffer
                        // position, and writes to it still reach the caller's storage.
                        val duplicate = frameBuffer.duplicate().order(ByteOrder.nativeOrder())
                        val floats = duplicate.asFloatBuffer()
                        // Only as many floats as both the frame count and the buffer allow are
                        // handled. The scratch array is kept across calls and only ever grows.
                        val count = min(frameCount, floats.capacity())
                        if (player.scratch.size < count) player.scratch = FloatArray(count)
                        floats.get(player.scratch, 0, count)
                        val mixer = player.buffer
                        val frame = player.scratch
                        // The captured frame is silenced when muted; queued music is added at the mixer's gain.
                        val frameGain = if (mixer.voiceMuted) 0f else 1f
                        val musicGain = mixer.volume
                        synchronized(mixer.lock) {
                            var mixed = 0
                            for (index in 0 until count) {
                                var sample = frame[index] * frameGain
                                // While paused, queued music stays queued and only the captured
                                // frame passes through.
                                if (!mixer.paused) {
                                    val available = mixer.size
                                    if (available > 0) {
                                        val samples = mixer.samples
                                        val readIndex = mixer.readIndex
                                        sample += samples[readIndex] * musicGain
                                        // readIndex wraps at the array end and size counts unread
                                        // samples, so an empty queue adds nothing to the sample.
                                        mixer.readIndex = (readIndex + 1) % samples.size
                                        mixer.size = available - 1
                                        mixed++
                                    }
                                }
                                // Clamped to the 16-bit range, so 30000 plus 5000 becomes 32767.
                                frame[index] = sample.coerceIn(-32768f, 32767f)
                            }
                            // position advances only by samples actually drained: 300 if the queue
                            // held 300 of the 480 needed.
                            mixer.position += mixed
                        }
                        // The get call advanced the float view, so it is rewound before the mixed
                        // samples are written over the originals.
                        floats.position(0)
                        floats.put(player.scratch, 0, count)
                        null
                    }
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args!![0]
                    "toString" -> "MusicPlayerProcessor"
                    else -> null
                }
            }
            else -> {
                // The tap is read from the reference on every call, so it may be set after the
                // proxy is built.
                val tapRef = target as Ref.ObjectRef<*>
                when (method.name) {
                    "initialize", "reset" -> {
                        Log.i("ScreenShareAudio", "${method.name}(${args!!.joinToString()})")
                        null
                    }
                    "process" -> {
                        val tap = tapRef.element as ScreenShareAudioTap
                        val frameCount = args!![1] as Int
                        val frameBuffer = args[2] as ByteBuffer
                        val reportedRate = frameCount * 100
                        if (reportedRate != tap.busRate) {
                            tap.busRate = reportedRate
                            // busRate is stored before posting, so the callback is posted once per
                            // change, and onBusRateChanged runs on the owner's handler rather than
                            // on this calling thread.
                            tap.owner.handler.post { tap.onBusRateChanged() }
                        }
                        val duplicate = frameBuffer.duplicate().order(ByteOrder.nativeOrder())
                        val floats = duplicate.asFloatBuffer()
                        // A buffer with more floats than frames, such as 960 for 480, is logged
                        // once, and only the first 480 floats are mixed.
                        if (!tap.warned && floats.capacity() != frameCount) {
                            tap.warned = true
                            Log.w("ScreenShareAudio", "frame has ${floats.capacity()} floats for $frameCount frames; mixing the first channel")
                        }
                        val count = min(frameCount, floats.capacity())
                        if (tap.scratch.size < count) tap.scratch = FloatArray(count)
                        floats.get(tap.scratch, 0, count)
                        val mixer = tap.audio
                        val frame = tap.scratch
                        // The captured frame is silenced when muted; queued screen audio is added at half level.
                        val frameGain = if (mixer.voiceMuted) 0f else 1f
                        synchronized(mixer.lock) {
                            for (index in 0 until count) {
                                var sample = frame[index] * frameGain
                                val available = mixer.size
                                if (available > 0) {
                                    val samples = mixer.samples
                                    val readIndex = mixer.readIndex
                                    // Unlike music, screen audio has no pause check and no
                                    // position counter.
                                    sample += samples[readIndex] * 0.5f
                                    mixer.readIndex = (readIndex + 1) % samples.size
                                    mixer.size = available - 1
                                }
                                frame[index] = sample.coerceIn(-32768f, 32767f)
                            }
                        }
                        floats.position(0)
                        floats.put(tap.scratch, 0, count)
                        null
                    }
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args!![0]
                    "toString" -> "ScreenShareAudioProcessor"
                    else -> null
                }
            }
        }
    }

    companion object {
        /**
         * Any other kind value selects the screen-share path.
         */
        const val KIND_MUSIC: Int = 0
    }
}
