// Stand-in for AndroidX Activity's ActivityResultRegistry.CallbackAndContract (androidx.activity.result).
package results

import activity.ActivityResultData
import activity.ResultCallback
import android.content.Intent

/**
 * A registered launcher's callback and its contract's result parser. Without a parser the callback
 * gets an ActivityResultData.
 */
class CallbackEntry(
    @JvmField val callback: ResultCallback?,
    private val parser: ((Int, Intent?) -> Any?)? = null
) {
    fun parseResult(resultCode: Int, data: Intent?): Any? =
        parser?.invoke(resultCode, data) ?: ActivityResultData(resultCode, data)
}
