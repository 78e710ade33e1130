package app.audio

import android.content.Context
import app.routing.AudioRouter

/** Holds the one audio router of the plugin and whether it has been started. */
class AudioRoutingPlugin(@JvmField val context: Context) {
    @JvmField
    var router: AudioRouter? = null

    @JvmField
    var started: Boolean = false

    companion object {
        @JvmStatic
        fun applyConfig(router: AudioRouter, config: RoutingConfig) {
            router.audioMode = config.audioMode
            router.manageAudioFocus = config.manageAudioFocus
            router.focusGain = config.focusGain
        }
    }
}
