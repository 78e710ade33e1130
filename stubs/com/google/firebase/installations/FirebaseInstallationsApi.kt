// Stand-in for Firebase Installations' FirebaseInstallationsApi and FirebaseInstallations (com.google.firebase.installations): the on-device installation id.
package com.google.firebase.installations

import com.google.firebase.FirebaseApp
import com.google.android.gms.tasks.Task
import java.security.SecureRandom
import android.util.Base64

interface FirebaseInstallationsApi {
    fun getId(): Task<String>
}

/**
 * The installation id is made on the device and kept in the app's preferences; no server is asked. It
 * is 22 URL-safe base64 characters from 16 random bytes whose first four bits are 0111.
 */
class FirebaseInstallations(private val app: FirebaseApp) : FirebaseInstallationsApi {
    override fun getId(): Task<String> {
        val task = Task<String>()
        try {
            app.checkNotDeleted()
            val prefs = app.applicationContext.getSharedPreferences("installations", 0)
            val id = synchronized(FirebaseInstallations::class.java) {
                prefs.getString("fid", null) ?: newId().also { prefs.edit().putString("fid", it).commit() }
            }
            task.complete(id)
        } catch (e: Throwable) {
            task.fail(e)
        }
        return task
    }

    private fun newId(): String {
        val bytes = ByteArray(17)
        SecureRandom().nextBytes(bytes)
        bytes[16] = bytes[0]
        bytes[0] = ((0x70 or (bytes[0].toInt() and 0x0F)).toByte())
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING).substring(0, 22)
    }
}
