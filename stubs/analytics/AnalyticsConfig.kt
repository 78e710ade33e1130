// Stand-in for the analytics SDK's configuration (PostHog's PostHogConfig, com.posthog), from which the replay integration is built.
package analytics

import android.util.Log
import com.posthog.internal.PostHogLogger
import com.posthog.internal.PostHogNetworkStatus

class AnalyticsConfig {
    /** Session replay runs only when enabled; the controller is there while a replay recorder exists. */
    @JvmField val sessionReplay = SessionReplay()
    @JvmField var replayController: ReplayController? = null

    /** The project key and the base URL that event batches are posted to; both come from the app's settings. */
    var apiKey: String = ""
    var host: String = ""
    var logger: PostHogLogger = LogcatLogger
    /** Null means the network is not checked before a flush. */
    var networkStatus: PostHogNetworkStatus? = null
    var legacyStoragePath: String? = null
    var maxBatchSize: Int = 50
    private val serializer = AnalyticsSerializer()

    fun serializer(): AnalyticsSerializer = serializer

    class SessionReplay(@JvmField var enabled: Boolean = false)

    /** The replay recorder's state: whether it runs, captures right now, or is throttled. */
    class ReplayController(@JvmField val config: AnalyticsConfig) {
        @JvmField val active = java.util.concurrent.atomic.AtomicBoolean()
        @JvmField @Volatile var capturing = false
        @JvmField @Volatile var throttled = false
    }

    /** Writes every message to logcat under the tag "PostHog". */
    object LogcatLogger : PostHogLogger {
        override fun log(message: String) {
            Log.d("PostHog", message)
        }

        override fun isEnabled(): Boolean = true
    }
}
