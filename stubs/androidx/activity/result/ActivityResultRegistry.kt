// Stand-in for AndroidX Activity's ActivityResultRegistry (androidx.activity.result): results routed to launchers by request code.
package androidx.activity.result

import android.content.Intent

class ActivityResultRegistry {
    val requestCodeToKey = HashMap<Int, String>()
    val keyToCallback = HashMap<String, CallbackAndContract>()

    /** Raw results that arrived while no callback was registered, by key. */
    val pendingResults = HashMap<String, ActivityResult>()

    /** Parsed results kept for a callback that registers later, by key. */
    val parsedResults = HashMap<String, Any?>()

    /** Keys whose launch is waiting for a result. */
    val launchedKeys = ArrayList<String>()

    fun register(key: String, requestCode: Int, entry: CallbackAndContract) {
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
            pendingResults[key] = ActivityResult(resultCode, data)
        }
        return true
    }

    /**
     * A registered launcher's callback and its contract's result parser. Without a parser the callback
     * gets an ActivityResult.
     */
    class CallbackAndContract(
        @JvmField val callback: ActivityResultCallback?,
        private val parser: ((Int, Intent?) -> Any?)? = null
    ) {
        fun parseResult(resultCode: Int, data: Intent?): Any? =
            parser?.invoke(resultCode, data) ?: ActivityResult(resultCode, data)
    }
}
