/*
 * Gives ModernAudioRouter its view of the communication devices and holds its audio focus.
 * devices() and find() both read availableCommunicationDevices through typeName, so a device whose
 * type maps to null is neither listed nor routable. The shared active flag decides whether focus
 * may be requested.
 */
package app.routing

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import app.audio.AudioCallback
import app.screen.Flag

/** Lists the communication devices (API 31+) by type name and holds the router's audio focus. */
class DeviceTracker(
    private val context: Context,
    private val active: Flag,
    private val audioManager: AudioManager,
    private val focusListener: AudioCallback,
) {
    private var focusRequest: AudioFocusRequest? = null

    /**
     * distinct merges devices that share a name; a wired headset and a USB headset both become one
     * "wired_headset" entry.
     */
    fun devices(): List<String> =
        audioManager.availableCommunicationDevices.mapNotNull { typeName(it.type) }.distinct()

    /**
     * With two devices of one name, the first one the system lists is the one routed to.
     */
    fun find(name: String): AudioDeviceInfo? =
        audioManager.availableCommunicationDevices.firstOrNull { typeName(it.type) == name }

    /** Focus is only asked for while the router is active. */
    fun requestFocus(gain: Int): Boolean {
        if (!active.value) return false
        val request = AudioFocusRequest.Builder(gain).setOnAudioFocusChangeListener(focusListener).build()
        // Stored before the outcome is known, so abandonFocus also releases a request that was not
        // granted.
        focusRequest = request
        return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        focusRequest = null
    }

    companion object {
        @JvmStatic
        fun typeName(type: Int): String? = when (type) {
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker"
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "earpiece"
            AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_USB_HEADSET -> "wired_headset"
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLE_HEADSET -> "bluetooth"
            else -> null
        }
    }
}
