package app.media

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import android.util.Log
import app.task.TaskDispatcher
import app.task2.DispatchTask

/**
 * One screen-share audio session: captures what other apps play through the screen projection
 * (Android 10 playback capture) into [audio], from which the WebRTC processor mixes it into the
 * microphone frames. Capture runs at [busRate], the rate of those frames, so no resampling is
 * needed; a new bus rate restarts capture.
 */
class ScreenShareAudioTap(
    @JvmField val owner: ScreenShareController,
    @JvmField val projection: MediaProjection,
    @JvmField val processing: Any,
) {
    /** Captured samples waiting to be mixed; its voiceMuted flag silences the microphone. */
    @JvmField val audio = AudioRingBuffer()
    @JvmField val callback: MediaProjection.Callback = ProjectionCallback(owner, projection, 0)
    @JvmField var processor: Any? = null
    @Volatile @JvmField var busRate = 48000
    @JvmField var warned = false
    @JvmField var scratch = FloatArray(480)

    /** The recorder the capture loop drains; the loop ends once this no longer is its recorder. */
    @Volatile @JvmField var activeRecord: AudioRecord? = null
    @Volatile @JvmField var released = false
    private var thread: Thread? = null

    /** Starts playback capture at the current bus rate; false when the recorder can't start. */
    @Synchronized
    fun start(): Boolean {
        if (released) return false
        val rate = busRate
        val capture = AudioPlaybackCaptureConfiguration.Builder(projection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .build()
        val format = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(rate)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .build()
        // At least 100 ms of 16-bit samples, so a late read does not lose audio.
        val minimum = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord.Builder()
            .setAudioFormat(format)
            .setBufferSizeInBytes(maxOf(minimum, rate / 10 * 2))
            .setAudioPlaybackCaptureConfig(capture)
            .build()
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        record.startRecording()
        audio.reset()
        activeRecord = record
        // The capture loop reads busRate / 100 samples, 10 ms, per call.
        val loop = Thread(DispatchTask(this, record, rate), "ScreenShareAudio")
        thread = loop
        loop.start()
        Log.i("ScreenShareAudio", "capture started at $rate Hz")
        return true
    }

    /** Stops capture; the loop sees that its recorder is no longer active and ends. */
    @Synchronized
    fun stop() {
        val record = activeRecord ?: return
        activeRecord = null
        try {
            record.stop()
        } catch (e: IllegalStateException) {
        }
        thread?.join(500)
        thread = null
        record.release()
    }

    /** Ends the session for good; a released tap never restarts. */
    fun release() {
        released = true
        stop()
    }

    /** The WebRTC frames changed rate: capture restarts at the new rate if this is still the session. */
    fun onBusRateChanged() {
        TaskDispatcher(this, 26).run()
    }
}
