// Stand-in for firebase_messaging's FlutterFirebaseTokenLiveData (io.flutter.plugins.firebase.messaging): the latest FCM token, handed to whoever observes it.
package io.flutter.plugins.firebase.messaging

import android.os.Handler
import android.os.Looper

class FlutterFirebaseTokenLiveData {
    companion object {
        @JvmStatic @Volatile var instance: FlutterFirebaseTokenLiveData? = null
    }

    private val main = Handler(Looper.getMainLooper())
    private val observers = java.util.concurrent.CopyOnWriteArrayList<(String) -> Unit>()

    @Volatile var token: String? = null
        private set

    /** The observer gets the current token, if any, and every later one, on the main thread. */
    fun observe(observer: (String) -> Unit) {
        observers.add(observer)
        token?.let { current -> main.post { observer(current) } }
    }

    fun removeObserver(observer: (String) -> Unit) {
        observers.remove(observer)
    }

    /** Keeps the new token and tells the observers, as LiveData.postValue does, from any thread. */
    fun submitToken(newToken: String) {
        token = newToken
        main.post { observers.forEach { it(newToken) } }
    }
}
