package app.listeners

import android.util.Log

/** Told by an audio router whenever the available devices or the selected one may have changed. */
class RouterEvents(@JvmField val kind: Int) {
    @Volatile
    @JvmField
    var available: List<String> = emptyList()

    @Volatile
    @JvmField
    var selected: String? = null

    fun onDevicesChanged(available: List<String>, selected: String?) {
        this.available = available
        this.selected = selected
        Log.i("AudioRouting", "devices $available, selected $selected")
    }
}
