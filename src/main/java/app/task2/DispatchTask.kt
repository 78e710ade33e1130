/*
 * Carries one of several jobs as a Runnable, chosen by kind, with target, payload and index reused
 * differently for each job. The jobs deliver a result code to a receiver, query subscription
 * purchases, run a blocking audio capture loop feeding a ring buffer, deliver or cancel activity
 * results through ActivityResultRegistry, and notify a set of listeners. The three-argument
 * constructor always sets kind 2 and stores the poll value in index. The capture job returns only
 * once the session's active record changes or a read fails, so it needs a thread of its own.
 */
package app.task2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.media.AudioRecord
import android.util.Log
import billing.BillingClientWrapper
import billing.ProductType
import billing.PurchaseLogger
import billing.PurchaseQueryCallback
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.internal.Ref
import listeners.ListenerEvent
import listeners.ListenerHolder
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistry.CallbackAndContract
import app.media.ScreenShareAudioTap
import app.safety.CrashGuard

class DispatchTask : Runnable {
    @JvmField val target: Any?
    @JvmField val payload: Any?
    @JvmField val index: Int
    @JvmField val kind: Int

    /**
     * Parameter order differs from field order: index comes before kind here.
     */
    constructor(target: Any?, index: Int, kind: Int, payload: Any?) {
        this.kind = kind
        this.target = target
        this.index = index
        this.payload = payload
    }

    constructor(target: ScreenShareAudioTap, capturedRecord: AudioRecord, pollIntervalMs: Int) {
        this.kind = 2
        this.target = target
        this.payload = capturedRecord
        this.index = pollIntervalMs
    }

    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as DispatchSource
                val identifier = payload
                val resultCode = index
                val handler = (controller.receiver as DispatchReceiver)
                // index travels as the result code and payload as its identifier.
                handler.deliver(resultCode, identifier)
            }
            1 -> {
                val clientRef = target as Ref.ObjectRef<*>
                val activityContext = payload as Context
                val sessionIndex = index
                // Skipped entirely once CrashGuard has flagged PurchaseLogger. Any Throwable is
                // handed to the shield rather than thrown to the thread.
                if (!CrashGuard.isCrashing(PurchaseLogger::class.java)) {
                    // clientRef.element must already hold a BillingClientWrapper when this runs,
                    // or the cast throws and the throwable goes to CrashGuard.
                    try {
                        (clientRef.element as BillingClientWrapper).queryPurchases(
                            ProductType.SUBS,
                            PurchaseQueryCallback(sessionIndex, 1, activityContext)
                        )
                    } catch (throwable: Throwable) {
                        CrashGuard.report(throwable, PurchaseLogger::class.java)
                    }
                }
            }
            2 -> {
                val session = target as ScreenShareAudioTap
                val recorder = payload as AudioRecord
                val capturePollMs = index
                // Reads in chunks of index / 100 samples: an index of 1600 reads 16 shorts at a
                // time, and with integer division an index below 100 gives a zero-length buffer.
                val frameSize = capturePollMs / 100
                val buffer = ShortArray(frameSize)
                var logWindowMs = System.currentTimeMillis()
                var rmsSamples = 0
                var rmsSumSq = 0.0
                // Identity check: once the session replaces or clears its active record, the loop
                // ends after the read in progress.
                while (session.activeRecord === recorder) {
                    val read = recorder.read(buffer, 0, frameSize)
                    // Only positive reads are stored; a read of zero loops again and a negative
                    // one ends capture below.
                    if (read > 0) {
                        val settings = session.audio
                        // Ring buffer: overwrite the oldest sample once full
                        synchronized(settings.lock) {
                            for (j in 0 until read) {
                                // The write slot is readIndex + size wrapped by capacity. With
                                // capacity 4, readIndex 0 and size 4, a new sample lands in slot 0
                                // and readIndex moves to 1, dropping the oldest sample.
                                settings.samples[(settings.readIndex + settings.size) % settings.samples.size] = buffer[j]
                                if (settings.size < settings.samples.size) settings.size++
                                else settings.readIndex = (settings.readIndex + 1) % settings.samples.size
                            }
                        }
                        // Squares are summed outside the lock, so the lock is held only for the
                        // copy into the ring.
                        for (j in 0 until read) {
                            val s = buffer[j].toDouble()
                            rmsSumSq += s * s
                        }
                        rmsSamples += read
                        val now = System.currentTimeMillis()
                        if (now - logWindowMs >= 5000) {
                            // RMS over at least five seconds of samples; maxOf keeps the divisor
                            // at least 1. The window and sums reset after each log line.
                            val rms = Math.sqrt(rmsSumSq / maxOf(rmsSamples, 1))
                            Log.i("ScreenShareAudio", "capture rms=${rms.toInt()} voiceMuted=${session.audio.voiceMuted}")
                            logWindowMs = now
                            rmsSumSq = 0.0
                            rmsSamples = 0
                        }
                    } else if (read < 0) {
                        // A negative read is an error code; capture stops and the thread's job
                        // ends.
                        Log.w("ScreenShareAudio", "capture read error $read")
                        break
                    }
                }
            }
            3 -> {
                val registry = target as ActivityResultRegistry
                val value = (payload as com.bumptech.glide.f_2).n
                // Maps the request code back to its key; an unknown code drops the result.
                val token = registry.requestCodeToKey.get(index) as String?
                if (token != null) {
                    // With no callback the result is kept in parsedResults under the key; with
                    // one, it is delivered only if the key was still in launchedKeys, and removing
                    // the key there means a second delivery for it is skipped.
                    val entry = registry.keyToCallback.get(token) as CallbackAndContract?
                    if (entry?.callback == null) {
                        registry.pendingResults.remove(token)
                        registry.parsedResults.put(token, value)
                    } else {
                        val launcher = entry.callback
                        if (registry.launchedKeys.remove(token)) {
                            launcher.onOfferResult(value)
                        }
                    }
                }
            }
            4 -> {
                val registry = target as ActivityResultRegistry
                val exception = payload as IntentSender.SendIntentException
                // Reports a failed IntentSender launch as RESULT_CANCELED for the request code
                // held in index.
                val code = index
                // The SendIntentException travels as an extra on the intent.
                registry.dispatchResult(
                    code,
                    Activity.RESULT_CANCELED,
                    Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                )
            }
            else -> {
                val event = payload as ListenerEvent
                // CopyOnWriteArraySet iterates over a snapshot, so holders added or removed during
                // notification do not disturb this loop.
                val callbacks = target as CopyOnWriteArraySet<ListenerHolder>
                val matchedIndex = index
                for (callback in callbacks) {
                    if (callback.released) continue
                    // An index of -1 records no flag; any other value is added to the holder's
                    // flags before the event runs.
                    if (matchedIndex != -1) {
                        callback.flags.add(matchedIndex)
                    }
                    callback.notified = true
                    event.invoke(callback.listener)
                }
            }
        }
    }
}
