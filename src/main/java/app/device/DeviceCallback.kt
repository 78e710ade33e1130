/*
 * Passes audio device additions and removals on to a change callback, but only while the shared
 * active flag is set. Events arrive on the given handler's thread, and unregister detaches from
 * the AudioManager before it drops the callback.
 */
package app.device

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import app.screen.Flag

/** Watches devices being plugged in or removed and, while the router is active, tells it. */
class DeviceCallback(
    private val audioManager: AudioManager,
    private val handler: Handler,
    private val active: Flag,
) : AudioDeviceCallback() {
    private var onChange: (() -> Unit)? = null

    fun register(onChange: () -> Unit) {
        // Android reports the devices already connected right after registration, so the callback
        // is stored first.
        this.onChange = onChange
        audioManager.registerAudioDeviceCallback(this, handler)
    }

    fun unregister() {
        audioManager.unregisterAudioDeviceCallback(this)
        onChange = null
    }

    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
        if (active.value) onChange?.invoke()
    }

    /**
     * A removal is handled like an addition, and the changed devices are not passed on.
     */
    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
        if (active.value) onChange?.invoke()
    }
}
