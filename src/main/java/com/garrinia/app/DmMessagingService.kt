/*
 * Handles incoming push messages that carry no notification payload. It parses their data map and
 * skips display while the app is in the foreground on an unlocked device. It then stores the
 * message, downloads the sender avatar within size and time limits, appends the message to a
 * stored or new conversation kept to 25 entries, and passes everything with the raw data as Bundle
 * extras to h_2.J. New tokens go to a shared FlutterFirebaseTokenLiveData instance, which is
 * created on first use.
 */
package com.garrinia.app

import app.common.MessageStore
import io.flutter.plugins.firebase.messaging.FlutterFirebaseTokenLiveData
import S8.a_2
import androidx.core.graphics.drawable.IconCompat
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.internal.auth.h_2
import com.google.android.gms.internal.play_billing.u0_2
import com.google.firebase.messaging.FirebaseMessagingService
import app.messaging.PushMessage
import x.H_2
import x.u_2
import x.v_2
import java.io.ByteArrayOutputStream
import java.net.URL

class DmMessagingService : FirebaseMessagingService() {

    override fun c(remoteMessage: PushMessage) {
        // Only data-only messages are handled here; messages that carry a notification
        // payload are left alone.
        if (remoteMessage.d() == null) {
            // The data map is parsed first; a null result ends handling without storing or showing
            // anything.
            val parsed = u0_2.h(remoteMessage.b())
            if (parsed != null) {
                // Skip the notification while the app is in the foreground, unless the screen
                // is locked.
                val km = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                // Comparing with true makes a missing KeyguardManager count as unlocked, so the
                // foreground check still runs.
                val isLocked = km?.isKeyguardLocked == true
                if (!isLocked) {
                    val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    // A null process list counts as not foreground, and only a process named after
                    // this package can match.
                    val isAppForeground = am?.runningAppProcesses?.any {
                        it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            it.processName == packageName
                    } == true
                    if (isAppForeground) return
                }
                // Make the application context available before passing the message on;
                // failures here do not stop the notification.
                try {
                    // a_2.a is filled only when it is empty, so an earlier value is kept.
                    if (a_2.a == null) {
                        val context = applicationContext
                        Log.d("FLTFireContextHolder", "received application context.")
                        a_2.a = context
                    }
                    MessageStore.instance().save(remoteMessage)
                } catch (_: Exception) { }

                // Download the sender's avatar (at most 2 MiB).
                val ctx = applicationContext
                val rawData: Map<String, String> = remoteMessage.b()
                val messageId = remoteMessage.c()
                val avatarUrl = parsed.avatarUrl
                val avatarBitmap = if (avatarUrl != null) {
                    try {
                        val http = URL(avatarUrl).openConnection() as java.net.HttpURLConnection
                        http.connectTimeout = 4000
                        http.readTimeout = 4000
                        try {
                            if (http.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                                // With 16384-byte chunks, a body of exactly 2097152 bytes (128
                                // full chunks) is accepted; a 129th chunk pushes the size over the
                                // limit, and the read stops with null. use still closes the
                                // stream.
                                val maxBytes = 2 * 1024 * 1024
                                val bytes = http.inputStream.use { stream ->
                                    val buf = ByteArrayOutputStream()
                                    val chunk = ByteArray(16384)
                                    var n: Int
                                    while (stream.read(chunk).also { n = it } >= 0) {
                                        buf.write(chunk, 0, n)
                                        if (buf.size() > maxBytes) return@use null
                                    }
                                    buf.toByteArray()
                                }
                                if (bytes != null) {
                                    android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                        ?.let { h_2.w(it) }
                                } else null
                            } else null
                        } finally {
                            // The connection is disconnected in every case, including non-200
                            // responses and read failures.
                            http.disconnect()
                        }
                    } catch (_: Exception) { null }
                } else null

                // Build the sender of the incoming message.
                val senderIcon = avatarBitmap?.let { IconCompat.d(it) }
                val senderPerson: H_2 = H_2().also { p ->
                    p.a = parsed.senderName
                    p.b = senderIcon
                    p.c = null
                    p.d = parsed.senderId
                    p.e = false
                    p.f = false
                }

                // Load the stored conversation, or start a new one, and add the incoming message.
                val convStored = h_2.C(ctx, parsed.conversationId)
                // When nothing is stored for this conversation id, a new v_2 is built around an
                // H_2 whose a field is "You".
                val conv = convStored ?: v_2(H_2().apply {
                    a = "You"
                    b = null
                    c = null
                    d = null
                    e = false
                    f = false
                })
                conv.e.add(u_2(parsed.body, System.currentTimeMillis(), senderPerson))
                // Keep at most 25 stored messages by dropping the oldest one.
                val dmMax = 25
                // Only one message is removed per call. For example, 25 stored plus 1 new gives
                // 26, and removing index 0 leaves 25.
                if (conv.e.size > dmMax) conv.e.removeAt(0)

                // Every data entry is copied as a string extra. The message id is added only when
                // it is non-null.
                val extras = Bundle()
                for ((k, v) in rawData) {
                    extras.putString(k, v)
                }
                if (messageId != null) {
                    extras.putString("google.message_id", messageId)
                }
                h_2.J(ctx, parsed, extras, conv, true)
            }
        }
    }

    override fun d(token: String) {
        // The first token creates the shared instance and publishes it; later calls reuse that
        // same instance.
        val sharedInstance = FlutterFirebaseTokenLiveData.instance ?: FlutterFirebaseTokenLiveData().also { FlutterFirebaseTokenLiveData.instance = it }
        sharedInstance.submitToken(token)
    }
}
