// Stand-in for sentry_flutter's SentryFlutterPlugin: holds the replay recorder callbacks the Dart side set.
package io.sentry.flutter

class SentryFlutterPlugin {
    companion object {
        @JvmStatic @Volatile var replayCallbacks: SafeReplayRecorderCallbacks? = null
            private set

        /** Installs the replay recorder callbacks and returns the ones they replace. */
        fun e(callbacks: SafeReplayRecorderCallbacks): Any? {
            val previous = replayCallbacks
            replayCallbacks = callbacks
            return previous
        }
    }
}
