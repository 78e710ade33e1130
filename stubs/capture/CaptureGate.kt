// Stand-in for the analytics SDK's screen-capture gate (an invented package): the configuration the replay check reads.
package capture

import analytics.AnalyticsConfig

class CaptureGate(@JvmField val config: AnalyticsConfig)
