package app.emoji

import android.content.Context
import android.provider.FontRequest
import android.provider.FontsContract
import app.task.TaskDispatcher
import com.google.android.gms.internal.play_billing.u0_2
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Loads the emoji font from its provider. The load itself (TaskDispatcher id 22) runs on
 * [executor]; when none was handed in, the loader makes its own one-thread executor and shuts it
 * down in [cleanUp].
 */
class FontMetadataLoader(@JvmField val context: Context, private val request: FontRequest) {
    @JvmField
    val lock = Any()

    @JvmField
    var callback: u0_2? = null

    @JvmField
    var executor: Executor? = null

    private var ownExecutor: ThreadPoolExecutor? = null

    fun load(callback: u0_2) {
        synchronized(lock) {
            this.callback = callback
            val runner = executor ?: ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque()) {
                Thread(it, "emojiCompat")
            }.also {
                it.allowCoreThreadTimeOut(true)
                ownExecutor = it
                executor = it
            }
            runner.execute(TaskDispatcher(this, 22))
        }
    }

    /** The font the provider serves for the request; throws when it serves none. */
    @Suppress("DEPRECATION")
    fun fetchFont(): FontsContract.FontInfo {
        val result = FontsContract.fetchFonts(context, null, request)
        if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (${result.statusCode})")
        }
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    /** Forgets the callback after the load and stops the executor the loader made itself. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
            ownExecutor?.shutdown()
            ownExecutor = null
            executor = null
        }
    }
}
