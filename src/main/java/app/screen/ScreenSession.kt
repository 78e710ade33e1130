package app.screen

import app.common.CoreLogger

/**
 * A screen recording session: whether recording is enabled, whether its overlay shows, and how
 * many times it was restarted. Each restart begins a new session id.
 */
class ScreenSession(@JvmField val core: Core, private var enabled: Boolean = true) {
    class Core(@JvmField val logger: CoreLogger = CoreLogger("ScreenSession"))

    @Volatile
    @JvmField
    var overlayShown = false

    @Volatile
    @JvmField
    var sessionId = 1

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun updateOverlay(show: Boolean) {
        overlayShown = show
        core.logger.log(if (show) "Overlay shown." else "Overlay hidden.")
    }

    /** Ends the current session and begins the next; the overlay is shown again when asked. */
    fun restart(showOverlay: Boolean) {
        sessionId++
        core.logger.log("Session restarted as $sessionId.")
        if (showOverlay) updateOverlay(true)
    }
}
