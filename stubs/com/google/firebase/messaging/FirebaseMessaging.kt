// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging); there is no messaging server.
package com.google.firebase.messaging

import com.google.firebase.FirebaseApp
import com.google.android.gms.tasks.Task
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

class FirebaseMessaging private constructor(val app: FirebaseApp) {
    /** How many times a token sync was started (m). */
    val syncStarts = AtomicInteger()

    /** A token needs the messaging server, which this stand-in does not have: the task fails. */
    val token: Task<String>
        get() {
            val task = Task<String>()
            task.fail(IOException("SERVICE_NOT_AVAILABLE"))
            return task
        }

    /** startSyncIfNecessary: starts a token request. */
    fun m() {
        app.checkNotDeleted()
        syncStarts.incrementAndGet()
        token
    }

    companion object {
        private var instance: FirebaseMessaging? = null

        /** Needs the default app, as the real one does (IllegalStateException otherwise). */
        @JvmStatic
        fun getInstance(): FirebaseMessaging = synchronized(FirebaseMessaging::class.java) {
            val app = FirebaseApp.getInstance()
            instance?.takeIf { it.app === app } ?: FirebaseMessaging(app).also { instance = it }
        }
    }
}
