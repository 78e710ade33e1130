// Stand-in for Firebase's FirebaseApp (com.google.firebase): the default app, its options and components.
package com.google.firebase

import android.content.Context
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.installations.FirebaseInstallations
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds only the default app, unlike Firebase, which also supports named apps and reading options
 * from resources.
 */
class FirebaseApp private constructor(context: Context, val options: Options) {
    class Options(val projectId: String?, val applicationId: String? = null)

    /** Components by interface, created on first use. */
    class Components internal constructor(private val app: FirebaseApp) {
        private val instances = ConcurrentHashMap<Class<*>, Any>()

        /**
         * Only FirebaseInstallationsApi resolves here; any other type gives null, unlike Firebase,
         * which returns each registered component.
         */
        fun get(type: Class<*>): Any? = when (type) {
            FirebaseInstallationsApi::class.java -> instances.getOrPut(type) { FirebaseInstallations(app) }
            else -> instances[type]
        }
    }

    val applicationContext: Context = context.applicationContext ?: context
    val components = Components(this)
    private val deleted = AtomicBoolean()

    fun checkNotDeleted() {
        check(!deleted.get()) { "FirebaseApp was deleted" }
    }

    fun delete() {
        deleted.set(true)
        synchronized(FirebaseApp::class.java) {
            if (instance === this) instance = null
        }
    }

    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context, options: Options): FirebaseApp = synchronized(FirebaseApp::class.java) {
            check(instance == null) { "FirebaseApp name [DEFAULT] already exists!" }
            FirebaseApp(context, options).also { instance = it }
        }

        /** IllegalStateException until [initializeApp] has run, as with the real default app. */
        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(FirebaseApp::class.java) {
            instance ?: throw IllegalStateException(
                "Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first."
            )
        }
    }
}
