package app.live

import android.os.Handler
import android.os.Looper
import app.messaging.PushMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The latest message received while the app is in the foreground. Posting from any thread hands
 * the message to the observers on the main thread.
 */
class MessageLiveData {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val observers = CopyOnWriteArrayList<(PushMessage) -> Unit>()

    @Volatile
    @JvmField
    var value: PushMessage? = null

    fun observe(observer: (PushMessage) -> Unit) {
        observers.add(observer)
    }

    fun removeObserver(observer: (PushMessage) -> Unit) {
        observers.remove(observer)
    }

    fun post(message: PushMessage) {
        mainHandler.post {
            value = message
            observers.forEach { it(message) }
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: MessageLiveData? = null
    }
}
