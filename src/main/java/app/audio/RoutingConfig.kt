package app.audio

import android.media.AudioManager

/** Settings applied to an audio router once, when it is created. */
class RoutingConfig(
    @JvmField val audioMode: Int = AudioManager.MODE_IN_COMMUNICATION,
    @JvmField val manageAudioFocus: Boolean = true,
    @JvmField val focusGain: Int = AudioManager.AUDIOFOCUS_GAIN,
)
