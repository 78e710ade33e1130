// Stand-in for sentry_flutter's SafeReplayRecorderCallbacks: replay callbacks whose failures are only logged.
package io.sentry.flutter

import android.util.Log

class SafeReplayRecorderCallbacks(private val delegate: (String) -> Unit) {
    fun call(event: String) {
        try {
            delegate(event)
        } catch (e: Throwable) {
            Log.w("SentryFlutter", "replay recorder callback failed: $e")
        }
    }
}
