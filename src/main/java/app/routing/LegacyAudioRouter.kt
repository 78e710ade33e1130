/*
 * Fills AudioRouter's hooks with AudioManager's stream-based calls. Availability is read from the
 * SCO, A2DP and wired-headset state, routing toggles speakerphone and Bluetooth SCO, and focus is
 * requested on STREAM_VOICE_CALL with focusGain.
 */
package app.routing

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.util.Log
import app.audio.AudioCallback

/** Router for API levels below 31: it switches with the speakerphone and Bluetooth SCO. */
@Suppress("DEPRECATION")
class LegacyAudioRouter(
    context: Context,
    private val loggingEnabled: Boolean,
    focusListener: AudioCallback,
    preferred: List<String>,
) : AudioRouter(context, focusListener, preferred) {
    override fun availableDevices(): List<String> {
        // The order here is the fallback order when no preferred device is available: bluetooth,
        // then wired headset, then earpiece (only with telephony), then speaker. Speaker is always
        // added, so refresh always finds a choice.
        val devices = ArrayList<String>()
        if (audioManager.isBluetoothScoOn || audioManager.isBluetoothA2dpOn) devices.add("bluetooth")
        if (audioManager.isWiredHeadsetOn) devices.add("wired_headset")
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) devices.add("earpiece")
        devices.add("speaker")
        return devices
    }

    override fun route(device: String) {
        if (loggingEnabled) Log.d("AudioRouting", "routing to $device")
        // Any device other than speaker turns speakerphone off; routing to earpiece, for example,
        // sets it false.
        audioManager.isSpeakerphoneOn = device == "speaker"
        if (device == "bluetooth") {
            audioManager.startBluetoothSco()
            audioManager.isBluetoothScoOn = true
        } else if (audioManager.isBluetoothScoOn) {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    override fun requestFocus() {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, focusGain)
    }

    override fun abandonFocus() {
        audioManager.abandonAudioFocus(focusListener)
    }
}
