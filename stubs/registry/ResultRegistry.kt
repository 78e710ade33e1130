// Stand-in for AndroidX Activity's ActivityResultRegistry (androidx.activity.result): results routed to launchers by request code.
package registry

import activity.ActivityResultData
import android.content.Intent
import results.CallbackEntry

class ResultRegistry {
    val requestCodeToKey = HashMap<Int, String>()
    val keyToCallback = HashMap<String, CallbackEntry>()

    /** Raw results that arrived while no callback was registered, by key. */
    val pendingResults = HashMap<String, ActivityResultData>()

    /** Parsed results kept for a callback that registers later, by key. */
    val parsedResults = HashMap<String, Any?>()

    /** Keys whose launch is waiting for a result. */
    val launchedKeys = ArrayList<String>()

    fun register(key: String, requestCode: Int, entry: CallbackEntry) {
        requestCodeToKey[requestCode] = key
        keyToCallback[key] = entry
    }

    fun markLaunched(key: String) {
        launchedKeys.add(key)
    }

    /**
     * A launched key with a callback gets the parsed result at once; otherwise the raw result is kept
     * in [pendingResults]. False for an unknown request code.
     */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val key = requestCodeToKey[requestCode] ?: return false
        val entry = keyToCallback[key]
        val callback = entry?.callback
        if (callback != null && launchedKeys.remove(key)) {
            callback.onOfferResult(entry.parseResult(resultCode, data))
        } else {
            parsedResults.remove(key)
            pendingResults[key] = ActivityResultData(resultCode, data)
        }
        return true
    }
}
