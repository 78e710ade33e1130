// Stand-in for the stage-volume startup monitor (an invented package): the saved stage-volume state at start.
package screenshare

import android.content.Context
import android.media.AudioManager

class StageVolumeMonitor(context: Context) {
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val prefs = context.getSharedPreferences("stage_volume", Context.MODE_PRIVATE)

    /** The voice-call volume now, and whether a volume saved by an earlier session waits to be restored. */
    fun state(): Map<String, Any> = mapOf(
        "voiceCallVolume" to audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
        "pendingRestore" to prefs.contains("call_volume_before"),
    )
}
