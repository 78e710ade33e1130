package app.audio

import android.media.AudioManager
import android.util.Log

/** Audio focus listener handed to the routers; it keeps the last focus change it was told of. */
class AudioCallback(@JvmField val kind: Int) : AudioManager.OnAudioFocusChangeListener {
    @Volatile
    @JvmField
    var lastFocusChange: Int = 0

    override fun onAudioFocusChange(focusChange: Int) {
        lastFocusChange = focusChange
        Log.d("AudioRouting", "audio focus changed: $focusChange")
    }
}
