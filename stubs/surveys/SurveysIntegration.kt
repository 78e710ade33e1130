// Stand-in for the analytics SDK's surveys integration (an invented package): its context and configuration.
package surveys

import analytics.AnalyticsConfig
import android.content.Context

class SurveysIntegration(@JvmField val context: Context, @JvmField val config: AnalyticsConfig)
