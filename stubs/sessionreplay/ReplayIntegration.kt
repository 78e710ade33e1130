// Stand-in for the analytics SDK's session-replay integration (an invented package).
package sessionreplay

import analytics.AnalyticsConfig

class ReplayIntegration(@JvmField val config: AnalyticsConfig) {
    /** Replay runs only when the configuration asks for it. */
    val enabled: Boolean get() = config.sessionReplay.enabled
}
