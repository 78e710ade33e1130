package app.routing

import android.content.Context
import android.media.AudioManager
import app.audio.AudioCallback
import app.listeners.RouterEvents
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Routes call audio to the first available device of the preferred list, or else to the first
 * available device. Subclasses say which devices exist and how to switch to one.
 */
abstract class AudioRouter(
    @JvmField protected val context: Context,
    @JvmField protected val focusListener: AudioCallback,
    preferred: List<String>,
) {
    @JvmField
    protected val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val listeners = CopyOnWriteArrayList<RouterEvents>()

    @JvmField
    var audioMode = AudioManager.MODE_IN_COMMUNICATION

    @JvmField
    var manageAudioFocus = true

    @JvmField
    var focusGain = AudioManager.AUDIOFOCUS_GAIN

    @Volatile
    var preferredDevices: List<String> = preferred.toList()
        private set

    @Volatile
    var selectedDevice: String? = null
        private set

    @Volatile
    var running = false
        private set

    fun addListener(listener: RouterEvents) {
        listeners.add(listener)
    }

    open fun start() {
        if (running) return
        running = true
        audioManager.mode = audioMode
        if (manageAudioFocus) requestFocus()
        refresh()
    }

    open fun stop() {
        if (!running) return
        running = false
        if (manageAudioFocus) abandonFocus()
        audioManager.mode = AudioManager.MODE_NORMAL
        selectedDevice = null
    }

    fun selectDevices(types: List<String>) {
        preferredDevices = types.toList()
        refresh()
    }

    /** Picks the device again from what is available now and tells the listeners. */
    fun refresh() {
        if (!running) return
        val available = availableDevices()
        val choice = preferredDevices.firstOrNull { it in available } ?: available.firstOrNull()
        if (choice != null && choice != selectedDevice) route(choice)
        selectedDevice = choice
        listeners.forEach { it.onDevicesChanged(available, choice) }
    }

    protected abstract fun availableDevices(): List<String>

    protected abstract fun route(device: String)

    protected abstract fun requestFocus()

    protected abstract fun abandonFocus()
}
