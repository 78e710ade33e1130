/*
 * Connects AudioRouter to DeviceTracker and the shared active flag. start sets the flag before
 * super.start, so the tracker will grant focus, and registers the device callback so that each
 * device change runs refresh again. stop undoes these steps in reverse order and clears the flag
 * last.
 */
package app.routing

import android.content.Context
import app.audio.AudioCallback
import app.device.DeviceCallback
import app.screen.Flag

/** Router for API 31 and later: it switches with setCommunicationDevice. */
class ModernAudioRouter(
    context: Context,
    focusListener: AudioCallback,
    private val deviceCallback: DeviceCallback,
    private val active: Flag,
    preferred: List<String>,
    private val tracker: DeviceTracker,
    @JvmField val kind: Int,
) : AudioRouter(context, focusListener, preferred) {
    override fun start() {
        if (running) return
        active.value = true
        deviceCallback.register { refresh() }
        super.start()
    }

    override fun stop() {
        if (!running) return
        deviceCallback.unregister()
        super.stop()
        audioManager.clearCommunicationDevice()
        active.value = false
    }

    override fun availableDevices(): List<String> = tracker.devices()

    override fun route(device: String) {
        // A name that no current device has is skipped without routing.
        tracker.find(device)?.let { audioManager.setCommunicationDevice(it) }
    }

    override fun requestFocus() {
        tracker.requestFocus(focusGain)
    }

    override fun abandonFocus() = tracker.abandonFocus()
}
