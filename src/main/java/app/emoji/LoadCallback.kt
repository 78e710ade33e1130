package app.emoji

import com.google.android.gms.internal.play_billing.u0_2
import androidx.emoji2.text.MetadataRepo
import java.util.concurrent.ThreadPoolExecutor

/** Passes the load's outcome on to the callback, then shuts down the executor the load ran on. */
class LoadCallback(private val callback: u0_2, private val executor: ThreadPoolExecutor) : u0_2() {
    override fun s(metadata: MetadataRepo) {
        try {
            callback.s(metadata)
        } finally {
            executor.shutdown()
        }
    }

    override fun r(error: Throwable) {
        try {
            callback.r(error)
        } finally {
            executor.shutdown()
        }
    }
}
