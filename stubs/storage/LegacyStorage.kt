// Stand-in for PostHog's legacy storage helpers (com.posthog.internal): presence and removal of the queue file.
package storage

import analytics.AnalyticsConfig
import java.io.File

object LegacyStorage {
    /** True when the file exists; a failure to look is logged and counts as absent. */
    @JvmStatic
    fun isPresent(config: AnalyticsConfig, file: File): Boolean = try {
        file.exists()
    } catch (e: Throwable) {
        config.logger.log("Error reading legacy file ${file.name}: $e.")
        false
    }

    @JvmStatic
    fun delete(file: File, config: AnalyticsConfig) {
        try {
            if (!file.delete()) config.logger.log("File ${file.name} could not be deleted.")
        } catch (e: Throwable) {
            config.logger.log("Error deleting file ${file.name}: $e.")
        }
    }
}
