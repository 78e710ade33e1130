/*
 * Runs one small job chosen by an integer kind, on whatever thread the runnable is handed to. Each
 * job reads its inputs from three untyped slots, target, payload and extra, and casts them to the
 * types that kind expects. Because the constructors fill these slots in different argument orders,
 * a caller must put each value in the slot its kind reads it from, and a mismatch shows up only as
 * a ClassCastException inside run. Most kinds pass their work on: they post replies to a
 * main-thread Handler, send a message over a Flutter channel, or query billing through reflection.
 * Kind 19 is the largest job: it runs face landmark detection for one frame, smooths the result
 * against engine state and publishes it under the engine's stateLock.
 */
package app.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.async.TaskSource
import app.audio.AudioCallback
import app.audio.AudioPlugin
import app.audio.AudioRoutingPlugin
import app.audio.DeviceRequest
import app.audio.RoutingConfig
import app.backend.EventBackend
import app.billing.BillingWrapper
import app.billing.LegacyBillingWrapper
import app.billing.PurchaseListenerHandler
import app.billing.QueryParams
import app.billing.Reflection
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import app.callbacks.CallbackTask
import app.callbacks.ReplayTask
import app.channel.ChannelFailure
import app.channel.ChannelSource
import app.collect.ImmutableSeq
import app.collect.ListBuilder
import app.common.LoginException
import app.common.MessageStore
import app.common.ServiceException
import app.device.DeviceCallback
import app.effects.FaceLandmarks
import app.effects.FaceLight
import app.effects.FaceRegion
import app.effects.EffectsEngine
import app.effects.FrameInfo
import app.effects.SkinTone
import app.effects.LandmarkMath.fromLive
import app.effects.LandmarkMath.rotateCoordsInverse
import app.emoji.EmojiLoaderTask
import app.emoji.FontMetadataLoader
import app.emoji.LoadCallback
import app.engine.EnginePlayer
import app.engine.PlaybackEngine
import app.events.BackendEvent
import app.events.EventContext
import app.hooks.CompletionHook
import app.lifecycle.AppState
import app.listeners.RouterEvents
import app.live.MessageLiveData
import app.login.LoginRequest
import app.login.NativeLoginMethod
import app.login.WebLoginMethod
import app.media.AndroidPlayoutController
import app.messaging.IntentHandlerService
import app.messaging.PushMessage
import app.observers.ViewListeners
import app.player.LoadEvent
import app.player.PlaybackTimeline
import app.proxy.ProxyHandler
import app.push.PlayoutCallback
import app.push.PushRegistrar
import app.push.PushSubscription
import app.push.RegistrationState
import app.push.SubscriptionType
import app.recorder.DoneTask
import app.recorder.FrameCallback
import app.recorder.HandlerTask
import app.recorder.RecorderPlugin
import app.recorder.ReplyTask
import app.replies.ReplyHandler
import app.routing.DeviceTracker
import app.routing.LegacyAudioRouter
import app.routing.ModernAudioRouter
import app.safety.CrashGuard
import app.scheduling.EventScheduler
import app.scheduling.ScheduledEventTask
import app.screen.Flag
import app.screen.ScreenSession
import app.shared.PeriodQueueTracker
import app.source.PeriodKey
import app.store.EventStore
import app.stubs.CallbackStub
import app.support.Outlines
import app.support.SupportTask
import app.transition.AnimationEffect
import app.transition.TransitionOperation
import app.transport.Transport
import app.ui.ErrorReplyTask
import app.ui.StateDispatcher
import app.ui.StateScope
import app.ui.StateUpdate
import bridge.InstanceTracker
import app.webview.WebViewClientProxy
import com.google.android.gms.internal.auth.m_2
import com.google.android.gms.internal.play_billing.u0_2
import com.google.mediapipe.framework.image.MPImage
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.sentry.android.ndk.d_2
import io.sentry.android.replay.screenshot.i_2
import io.sentry.ndk.NativeScope
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.exp
import kotlin.math.max
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame
import org.webrtc.audio.JavaAudioDeviceModule

class DispatchRunnable : Runnable {
    /**
     * Chooses the branch taken in run(). It is fixed at construction, so one instance always
     * repeats the same job each time run() is called.
     */
    @JvmField
    val kind: Int

    /**
     * Usually the object the job acts on, such as an engine, plugin, session or wrapper, but its
     * type depends entirely on kind, as it does for payload and extra.
     */
    @JvmField
    val target: Any?

    @JvmField
    val extra: Any?

    @JvmField
    val payload: Any?

    constructor(kind: Int, target: Any?, extra: Any?, payload: String?) {
        // Arguments arrive in the order kind, target, extra, payload. The payload parameter is
        // typed String?, so this form suits kinds that read a string from payload, such as 4, 18
        // or 23.
        this.kind = kind
        this.target = target
        this.extra = extra
        this.payload = payload
    }

    constructor(target: Any?, payload: Any?, extra: Any?, kind: Int) {
        // Here the order is target, payload, extra, with kind last. This matches how most branches
        // in run() read the slots.
        this.kind = kind
        this.target = target
        this.payload = payload
        this.extra = extra
    }

    // the third argument is not stored
    constructor(target: Any?, payload: Any?, ignored: Any?, extra: Any?, kind: Int) {
        // Takes the same layout as the four-argument form with kind last. A value meant for extra
        // must be passed fourth.
        this.kind = kind
        this.target = target
        this.payload = payload
        this.extra = extra
    }

    /**
     * Handles kind 19. It detects landmarks on the engine for one frame, smooths tone, light and
     * points against earlier frames, and publishes the result under stateLock. Whether detection
     * succeeds or throws, the finally block clears trackerBusy and advances trackerDoneMs, so any
     * thread waiting on stateLock is woken.
     */
    private fun detectFaces() {
        val tracker = target as EffectsEngine
        val image = payload as MPImage
        val frame = extra as FrameInfo
        val frameTimestamp = frame.timestampMs
        val imageRotation = frame.rotation
        try {
            // The landmarker is created on the first frame and reused after that. If
            // createLandmarker throws, the catch reports the error, the field stays null, and the
            // next frame tries again.
            var landmarker = tracker.landmarker
            if (landmarker == null) {
                landmarker = tracker.createLandmarker()
                tracker.landmarker = landmarker
            }
            // Example: with last at 1000, a frame stamped 1000 or 990 is detected at 1001, while a
            // frame stamped 1005 keeps 1005. Repeated or out-of-order frame times therefore never
            // repeat a timestamp passed to detectForVideo.
            val last = tracker.lastDetectTimestampMs
            // keep timestamps strictly increasing
            val timestamp = if (frameTimestamp > last) frameTimestamp else last + 1L
            tracker.lastDetectTimestampMs = timestamp
            // Only the detectForVideo call is timed. Feature extraction and smoothing are not
            // included, and the time is recorded at the end only if nothing threw.
            val nowNs = System.nanoTime()
            val landmarkerResult = landmarker.detectForVideo(image, timestamp)
            val elapsedNs = System.nanoTime() - nowNs
            // Only the first detected face is used. Any further faces in the result are ignored.
            val face = landmarkerResult.faceLandmarks().firstOrNull()
            val flat: FloatArray?
            if (face != null) {
                // Landmarks are flattened into x,y pairs, with x at the even index and y at the
                // odd index. Each pair is mapped back through rotateCoordsInverse using the
                // frame's rotation, so n landmarks give 2n floats.
                val points = FloatArray(face.size * 2)
                face.forEachIndexed { index, landmark ->
                    val (x, y) = rotateCoordsInverse(landmark.x(), landmark.y(), imageRotation)
                    points[index * 2] = x
                    points[index * 2 + 1] = y
                }
                flat = points
            } else {
                flat = null
            }
            var landmarks: FaceLandmarks? = null
            if (flat != null) {
                val detected = fromLive(flat)
                val features = tracker.computeFeatures(detected, image, imageRotation)
                // Skin tone is smoothed with a fixed factor of 0.3 toward the new reading.
                // Example: a previous cb of 100 and a new cb of 120 give 106. With no previous
                // tone, the first reading is stored as it is.
                var frameTone = features.tone as SkinTone?
                if (frameTone != null) {
                    val previous = tracker.skinTone
                    if (previous != null) {
                        frameTone = SkinTone(
                            (frameTone.cb - previous.cb) * 0.3f + previous.cb,
                            (frameTone.cr - previous.cr) * 0.3f + previous.cr,
                            (frameTone.tolerance - previous.tolerance) * 0.3f + previous.tolerance
                        )
                    }
                    tracker.skinTone = frameTone
                }
                var frameLight = features.light as FaceLight?
                if (frameLight != null) {
                    // Light uses time-based smoothing, where alpha = 1 - exp(-deltaMs/1000). A gap
                    // of 100 ms gives about 0.095, and a gap of 1000 ms gives about 0.632. So old
                    // values fade faster after longer gaps.
                    val smoothedLight = tracker.light
                    val deltaMs = timestamp - tracker.featuresUpdatedMs
                    if (smoothedLight != null && deltaMs > 0L) {
                        val alpha = 1.0f - exp(-deltaMs / 1000.0f)
                        frameLight = FaceLight(
                            (frameLight.faceLuma - smoothedLight.faceLuma) * alpha + smoothedLight.faceLuma,
                            (frameLight.sceneLuma - smoothedLight.sceneLuma) * alpha + smoothedLight.sceneLuma
                        )
                    } else if (smoothedLight != null) {
                        frameLight = smoothedLight
                    }
                    tracker.light = frameLight
                    // featuresUpdatedMs moves only when a light reading exists, so the next gap also
                    // spans any frames that had none.
                    tracker.featuresUpdatedMs = timestamp
                }
                // The smoother keeps its own previous points and velocities between frames. Those
                // velocities are what this method later copies out as motion offsets.
                val smoothed = tracker.landmarkSmoother.smooth(detected.points, timestamp)
                val regionCounts = detected.regionCounts
                // regionCounts needs one entry per FaceRegion, and smoothed needs two floats per
                // counted point. For example, counts summing to 10 require 20 floats. A mismatch
                // throws into the catch, which reports it through onError and leaves lastResult as
                // it was, although tone and light were already updated above.
                if (regionCounts.size != FaceRegion.entries.size) {
                    throw IllegalArgumentException("need " + FaceRegion.entries.size + " region counts")
                }
                if (smoothed.size != regionCounts.sum() * 2) {
                    throw IllegalArgumentException("points do not match region counts")
                }
                val skinTone = tracker.skinTone
                if (regionCounts.size != FaceRegion.entries.size) {
                    throw IllegalArgumentException("need " + FaceRegion.entries.size + " region counts")
                }
                if (smoothed.size != regionCounts.sum() * 2) {
                    throw IllegalArgumentException("points do not match region counts")
                }
                // tracker.light already holds this frame's smoothed light, or the previous
                // one if this frame gave none.
                landmarks = FaceLandmarks(smoothed, regionCounts, skinTone, tracker.light)
            }
            // This runs when no face was found. Smoother history, tone and light are cleared so
            // the next face starts fresh instead of being blended with values from an earlier
            // face.
            if (landmarks == null) {
                val smoother = tracker.landmarkSmoother
                smoother.previousPoints = null
                smoother.velocities = null
                tracker.skinTone = null
                tracker.light = null
            }
            // The velocities are copied before the lock is taken. Readers then hold a snapshot
            // that later smooth calls cannot change.
            val offsets = tracker.landmarkSmoother.velocities?.copyOf()
            // Result, offsets and time are written together under stateLock, so a reader holding
            // the lock sees a matching set. facesFound counts only frames in which a face was
            // published.
            synchronized(tracker.stateLock) {
                tracker.lastResult = landmarks
                tracker.motionOffsets = offsets
                tracker.motionTimeMs = timestamp
                if (landmarks != null) {
                    tracker.facesFound += 1L
                }
            }
            tracker.recordTiming(tracker.trackerTimes, elapsedNs, false)
        } catch (e: Throwable) {
            tracker.onError(e)
        } finally {
            // trackerDoneMs takes the larger of its old value and the raw frame timestamp, not the
            // adjusted one, so it never moves backward. notifyAll is called while holding the
            // lock, as the monitor requires, and the cast to java.lang.Object is what lets Kotlin
            // call it.
            tracker.trackerBusy.set(false)
            synchronized(tracker.stateLock) {
                tracker.trackerDoneMs = max(tracker.trackerDoneMs, frameTimestamp)
                (tracker.stateLock as java.lang.Object).notifyAll()
            }
        }
    }

    override fun run() {
        // Kinds 0 to 28 each have their own branch. Any other value falls to the last branch, so
        // an unexpected kind fails with a cast error instead of being ignored.
        when (kind) {
            0 -> {
                // Kind 0 records the label on the loader state. It caches a non-null result under
                // the request's key and marks an update as pending. controller.update() runs
                // either way, even when there was no result to cache.
                val callback = target as SegmentCallback
                val label = payload as String
                val request = extra as LoadRequest
                val state = callback.parent.state as LoaderState
                val controller = state.controller
                state.label = label
                val result = request.result()
                if (result != null) {
                    val registry = controller.registry
                    val key = request.key()
                    registry.cache.items.put(key, result)
                    controller.pendingUpdate = true
                }
                controller.update()
            }
            1 -> {
                // Kind 1 writes the whole byte array to the sink's output stream in one call.
                // Nothing is flushed here.
                val sink = target as StreamSink
                val bytes = payload as ByteArray
                try {
                    (sink.output as OutputStream).write(bytes)
                } catch (e: Exception) {
                    // write failures are ignored
                }
            }
            2 -> {
                // Kind 2 looks up the backend by the context's backendName. An unknown name only
                // logs a warning. Otherwise the decorated event is scheduled through the guard's
                // runCritical. Exceptions from decorate or scheduling are logged by message and
                // not rethrown.
                val scheduler = target as EventScheduler
                val context = payload as EventContext
                val backendName = context.backendName
                val event = extra as BackendEvent
                val logger = EventScheduler.LOGGER
                try {
                    val backend = scheduler.backends.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val decorated = (backend as EventBackend).decorate(event)
                        (scheduler.guard as EventStore).runCritical(ScheduledEventTask(scheduler, context, decorated, 0))
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            3 -> {
                // Kind 3 removes the draw listener, and the layout listener if one was set, from
                // the view's tree observer. This happens only when u0_2.l(view) returns true, and
                // a failure is logged through the session instead of being propagated.
                val view = target as View
                val listeners = payload as ViewListeners
                val session = extra as ScreenSession
                if (u0_2.l(view)) {
                    try {
                        view.viewTreeObserver?.removeOnDrawListener(listeners.drawListener)
                        val layoutListener = listeners.layoutListener
                        if (layoutListener != null) {
                            view.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
                        }
                    } catch (e: Throwable) {
                        session.core.logger.log("Removing the viewTreeObserver failed: $e.")
                    }
                }
            }
            4 -> {
                // Kind 4 hides the overlay in every case where it is shown. restart(false) runs
                // only when the session is enabled, the state is non-null and ready, and the state
                // accepts the name. A disabled session, a missing or unready state, or a refused
                // name leaves only the overlay hidden.
                val session = target as ScreenSession
                val state = extra as RegistrationState?
                val name = payload as String
                if (!session.isEnabled()) {
                    if (session.overlayShown) {
                        session.updateOverlay(false)
                    }
                } else if (state != null && state.ready) {
                    if (!state.accepts(name)) {
                        if (session.overlayShown) {
                            session.updateOverlay(false)
                        }
                    } else {
                        if (session.overlayShown) {
                            session.updateOverlay(false)
                        }
                        session.restart(false)
                    }
                } else if (session.overlayShown) {
                    session.updateOverlay(false)
                }
            }
            5 -> {
                // Kind 5 saves a message that carries a notification. In the foreground it posts
                // the message to a MessageLiveData instance that is created the first time it is
                // needed. In the background it hands the message to the background service.
                // pendingResult.finish() sits in finally, so the broadcast is finished even when
                // any step throws.
                val message = target as PushMessage
                val context = payload as Context
                val pendingResult = extra as BroadcastReceiver.PendingResult
                try {
                    if (message.notification() != null) {
                        MessageStore.instance().save(message)
                    }
                    if (AppState.isForeground(context)) {
                        if (MessageLiveData.instance == null) {
                            MessageLiveData.instance = MessageLiveData()
                        }
                        MessageLiveData.instance!!.post(message)
                    } else {
                        // The message is written into a Parcel and its marshalled bytes are sent
                        // as the "notification" extra, so the service receives raw bytes instead
                        // of the message object.
                        val intent = Intent(context, FlutterFirebaseMessagingBackgroundService::class.java)
                        val parcel = Parcel.obtain()
                        message.writeToParcel(parcel, 0)
                        intent.putExtra("notification", parcel.marshall())
                        val data = message.bundle
                        // The priority is read from google.original_priority, falling back to
                        // google.priority. Only the value "high" leaves highPriority true.
                        // "normal", any other string, or null all set it to false.
                        var priority = data.getString("google.original_priority")
                        if (priority == null) {
                            priority = data.getString("google.priority")
                        }
                        var highPriority = true
                        if ("high" != priority) {
                            "normal" == priority
                            highPriority = false
                        }
                        FlutterFirebaseMessagingBackgroundService.d(context, intent, highPriority)
                    }
                } finally {
                    pendingResult.finish()
                }
            }
            6 -> {
                // Kind 6 runs the action on the current thread. Success posts CallbackTask and any
                // Throwable posts ReplayTask carrying the error, so the MethodChannel.Result is
                // always answered from the plugin's main handler.
                val action = target as () -> Any?
                val handler = (payload as RecorderPlugin).mainHandler
                val result = extra as MethodChannel.Result
                try {
                    action.invoke()
                    handler.post(HandlerTask(CallbackTask(result, 7), 0))
                } catch (e: Throwable) {
                    handler.post(HandlerTask(ReplayTask(3, result, e), 0))
                }
            }
            7 -> {
                // Kind 7 reads every pixel and then recycles the bitmap. After this runs, the
                // caller's bitmap can no longer be used.
                val handler = (target as RecorderPlugin).mainHandler
                val bitmap = payload as Bitmap
                val callback = extra as FrameCallback
                try {
                    val width = bitmap.width
                    val count = bitmap.height * width
                    val pixels = IntArray(count)
                    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                    bitmap.recycle()
                    // ARGB pixels to RGBA bytes
                    val bytes = ByteArray(count * 4)
                    for (i in 0 until count) {
                        val pixel = pixels[i]
                        val offset = i * 4
                        bytes[offset] = (pixel shr 16 and 0xff).toByte()
                        bytes[offset + 1] = (pixel shr 8 and 0xff).toByte()
                        bytes[offset + 2] = (pixel and 0xff).toByte()
                        bytes[offset + 3] = (pixel shr 24 and 0xff).toByte()
                    }
                    handler.post(SupportTask(22, callback, bytes))
                } catch (e: Throwable) {
                    // On failure the bitmap is recycled only if the earlier recycle has not
                    // happened yet. A failure reply is then posted to the callback on the main
                    // handler.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    handler.post(ReplyTask(callback, 1))
                }
            }
            8 -> {
                // Kind 8 closes the session only when the failing source is the active session's
                // source, compared by identity. A failure reported for an older source therefore
                // leaves the current session alone.
                val transport = target as Transport
                val source = payload as ChannelSource
                val failure = extra as ChannelFailure
                val sessions = transport.sessions
                val cause = failure.cause
                val active = sessions.active
                if (active != null && source === active.source) {
                    // active is cleared before closeSession starts, so the closing session can no
                    // longer be found as the active one. ReplayTask then runs when closing
                    // finishes.
                    sessions.active = null
                    sessions.closeSession(active, cause = cause, onClosed = ReplayTask(8, sessions, cause))
                }
            }
            9 -> {
                // Kind 9 acts only when the current subscription's appId is in the given set.
                // onFinished runs in finally, so it is called on a match, on no match and when
                // something throws.
                val registrar = target as PushRegistrar
                val appIds = payload as Set<*>
                val onFinished = extra as CompletionHook
                try {
                    val subscription = registrar.currentSubscription()
                    if (subscription != null && appIds.contains(subscription.appId())) {
                        if (subscription.token() != null) {
                            // A subscription that still has a token is replaced by a copy with the
                            // token cleared. The copy is kept in memory before anything is written
                            // to disk.
                            val cleared = PushSubscription.withToken(subscription, null)
                            registrar.subscription = cleared
                            val file = registrar.storageFile.value as File?
                            if (file != null) {
                                try {
                                    // Missing parent directories are created first. Write failures
                                    // are only logged, and the in-memory subscription stays
                                    // cleared even if the file write fails.
                                    file.parentFile?.mkdirs()
                                    FileOutputStream(file).use { stream ->
                                        val writer: Writer = BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8), 8192)
                                        registrar.core.store().json.write(cleared, SubscriptionType().type, writer)
                                        writer.flush()
                                    }
                                } catch (e: Throwable) {
                                    registrar.core.logger.log("Failed to persist push subscription: $e.")
                                }
                            }
                        }
                        // Retry counters and flags are reset before register(true). This lets the
                        // registration start from zero instead of continuing an earlier backoff.
                        registrar.retryCount = 0
                        registrar.retryDelayMs = 0L
                        registrar.registering = false
                        registrar.registered = false
                        registrar.core.logger.log("Push app_id " + subscription.appId() + " became registerable; re-registering.")
                        registrar.register(true)
                    }
                } finally {
                    onFinished.invoke()
                }
            }
            10 -> {
                // Kind 10 reads the scope's state when the task runs, not when it was created. The
                // dispatched update therefore pairs the event with the newest state.
                val scope = target as StateScope
                val dispatcher = payload as StateDispatcher
                val event = extra as LoadEvent
                val state = scope.state
                dispatcher.dispatch(StateUpdate(event, state))
            }
            11 -> {
                // Kind 11 is skipped entirely while CrashGuard marks the legacy wrapper class as
                // crashing. The purchase listener is a dynamic proxy of the wrapper's listener
                // interface, answered by PurchaseListenerHandler.
                val wrapper = target as LegacyBillingWrapper
                val params = payload as QueryParams
                val callback = extra as Runnable
                if (!CrashGuard.isCrashing(LegacyBillingWrapper::class.java)) {
                    try {
                        val listenerClass = wrapper.listenerClass
                        val listener = Proxy.newProxyInstance(
                            listenerClass.classLoader,
                            arrayOf(listenerClass),
                            PurchaseListenerHandler(wrapper, params, callback)
                        )
                        val clientClass = wrapper.clientClass
                        val queryMethod = wrapper.queryMethod
                        var client: Any? = null
                        // If the instance is marked as crashing or its client getter throws,
                        // client stays null and the reflective query is still called with that
                        // null. A throw from the query is reported against the class, not the
                        // instance.
                        if (!CrashGuard.isCrashing(wrapper)) {
                            try {
                                client = wrapper.client
                            } catch (e: Throwable) {
                                CrashGuard.report(e, wrapper)
                            }
                        }
                        Reflection.invokeMethod(clientClass, queryMethod, client, params.productType, listener)
                    } catch (e: Throwable) {
                        CrashGuard.report(e, LegacyBillingWrapper::class.java)
                    }
                }
            }
            12 -> {
                // Kind 12 uses two guards: a class-level check around the whole query, and
                // instance-level checks around each reflective read. The listener proxy is
                // answered by ProxyHandler, which receives params and callback as an argument
                // array.
                val wrapper = target as BillingWrapper
                val params = payload as QueryParams
                val callback = extra as Runnable
                if (!CrashGuard.isCrashing(BillingWrapper::class.java)) {
                    try {
                        val listenerClass = wrapper.listenerClass
                        val classLoader = listenerClass.classLoader
                        val handlerArgs = arrayOf<Any?>(params, callback)
                        val listener = Proxy.newProxyInstance(
                            classLoader,
                            arrayOf(listenerClass),
                            ProxyHandler(wrapper, handlerArgs, 2)
                        )
                        val clientClass = wrapper.clientClass
                        val queryMethod = wrapper.queryMethod
                        var client: Any? = null
                        if (!CrashGuard.isCrashing(wrapper)) {
                            try {
                                client = wrapper.client
                            } catch (e: Throwable) {
                                CrashGuard.report(e, wrapper)
                                client = null
                            }
                        }
                        val builderClass = wrapper.builderClass
                        var queryParams: Any? = null
                        if (!CrashGuard.isCrashing(wrapper)) {
                            try {
                                // The query parameters are built through reflection in three
                                // steps: a static newBuilder with no receiver, setType with the
                                // product type, then build. A failure at any step is reported and
                                // leaves queryParams null for the query below.
                                val builder = Reflection.invokeMethod(wrapper.paramsClass, wrapper.newBuilderMethod, null)
                                val typedBuilder = Reflection.invokeMethod(builderClass, wrapper.setTypeMethod, builder, params.productType)
                                queryParams = Reflection.invokeMethod(builderClass, wrapper.buildMethod, typedBuilder)
                            } catch (e: Throwable) {
                                CrashGuard.report(e, wrapper)
                            }
                        }
                        Reflection.invokeMethod(clientClass, queryMethod, client, queryParams, listener)
                    } catch (e: Throwable) {
                        CrashGuard.report(e, BillingWrapper::class.java)
                    }
                }
            }
            13 -> {
                // Kind 13 forwards onReceivedClientCertRequest to the Dart side over a
                // BasicMessageChannel, sending the list [client, view, request]. It does so only
                // when the client is registered in the instance tracker. Otherwise it reports
                // missing-instance-error and sends nothing.
                val client = target as WebViewClientProxy
                val view = payload as WebView
                val request = extra as ClientCertRequest
                val api = client.api
                val callback = CallbackStub(23)
                val registrar = api.registrar
                if (!(registrar.instances as InstanceTracker).contains(client)) {
                    Outlines.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger as BinaryMessenger
                    val codec = registrar.codec()
                    BasicMessageChannel(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec,
                        null,
                        8
                    ).send(listOf(client, view, request), ReplyHandler(callback, 29))
                }
            }
            14 -> {
                // Kind 14 follows the same pattern as kind 13 for requestLoading, with the same
                // instance check. It differs in the channel name, the request type and the mode
                // given to ReplyHandler.
                val client = target as WebViewClientProxy
                val view = payload as WebView
                val request = extra as WebResourceRequest
                val api = client.api
                val callback = CallbackStub(23)
                val registrar = api.registrar
                if (!(registrar.instances as InstanceTracker).contains(client)) {
                    Outlines.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger as BinaryMessenger
                    val codec = registrar.codec()
                    BasicMessageChannel(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec,
                        null,
                        8
                    ).send(listOf(client, view, request), ReplyHandler(callback, 0))
                }
            }
            15 -> {
                // Kind 15 creates the router on first use only. Config and the event listener are
                // applied only at creation, so a later task's config does not reach an existing
                // router.
                val plugin = target as AudioRoutingPlugin
                val config = payload as RoutingConfig
                val deviceTypes = (extra as DeviceRequest).deviceTypes
                var router = plugin.router
                if (router == null) {
                    val context = plugin.context
                    val listener = AudioCallback(0)
                    // On API 31 and above, the modern router's device tracker and device callback
                    // share one Flag. The callback uses a main-looper Handler. Older releases get
                    // the legacy router.
                    if (Build.VERSION.SDK_INT >= 31) {
                        val flag = Flag(false)
                        val audioManager = context.getSystemService("audio") as AudioManager
                        val deviceTracker = DeviceTracker(context, flag, audioManager, listener)
                        val handler = Handler(Looper.getMainLooper())
                        val deviceCallback = DeviceCallback(audioManager, handler, flag)
                        router = ModernAudioRouter(context, listener, deviceCallback, flag, deviceTypes, deviceTracker, 0)
                    } else {
                        router = LegacyAudioRouter(context, false, listener, deviceTypes)
                    }
                    AudioRoutingPlugin.applyConfig(router, config)
                    router.addListener(RouterEvents(11))
                    plugin.router = router
                }
                // start() and selectDevices run once, guarded by plugin.started. After that, the
                // deviceTypes passed by later tasks are not applied here.
                if (!plugin.started) {
                    router.start()
                    router.selectDevices(deviceTypes)
                    plugin.started = true
                }
            }
            16 -> {
                // Kind 16 asks the audio module to stop recording on the current thread. Success
                // and failure are both answered on the plugin's main handler.
                val module = target as JavaAudioDeviceModule
                val handler = (payload as AudioPlugin).mainHandler
                val result = extra as MethodChannel.Result
                try {
                    module.requestStopRecording()
                    handler.post(DoneTask(result, 1))
                } catch (e: Throwable) {
                    handler.post(ErrorReplyTask(7, result, e))
                }
            }
            17 -> {
                // Kind 17 throws a RuntimeException when no font config is returned. That
                // exception goes through the same catch as every other failure in this branch.
                val loaderTask = target as EmojiLoaderTask
                val callback = payload as u0_2
                val executor = extra as ThreadPoolExecutor
                try {
                    val config = m_2.d(loaderTask.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.loader as FontMetadataLoader
                    // The loader's executor is set under the loader's own lock, before load
                    // starts.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }
                    config.loader.load(LoadCallback(callback, executor))
                } catch (e: Throwable) {
                    // On any failure, including a loader that is not a FontMetadataLoader, the
                    // error goes to the callback and the executor is shut down.
                    callback.r(e)
                    executor.shutdown()
                }
            }
            18 -> {
                // Kind 18 does nothing if finished is already true. Otherwise it logs, dumps up to
                // 25 frames for each thread whose name contains any knownThreads entry
                // (case-insensitive), and reports false to onResult.
                val finished = target as AtomicBoolean
                val usage = payload as String
                val onResult = extra as PlayoutCallback
                if (!finished.get()) {
                    Log.e("PlayoutUsage", "setPlayoutUsage($usage) restart stuck > 3000ms")
                    val stackTraces = Thread.getAllStackTraces()
                    for ((thread, stack) in stackTraces) {
                        val name = thread.name
                        if (AndroidPlayoutController.knownThreads.any { name.contains(it as String, ignoreCase = true) }) {
                            Log.e("PlayoutUsage", "thread '$name' state=${thread.state}")
                            for (element in stack.take(25)) {
                                Log.e("PlayoutUsage", "    at $element")
                            }
                        }
                    }
                    onResult.invoke(false)
                }
            }
            19 -> detectFaces()
            20 -> {
                // Kind 20 ends the view transition on the container before marking the effect as
                // complete on its operation.
                val container = target as ViewGroup
                val view = payload as View
                val effect = extra as AnimationEffect
                container.endViewTransition(view)
                (effect.info.operation as TransitionOperation).completeEffect(effect)
            }
            21 -> {
                // Kind 21 completes with the values when validation passes. On a LoginException it
                // completes with the error and null values. Other exceptions propagate out of run.
                val method = target as WebLoginMethod
                val request = payload as LoginRequest
                val values = extra as Bundle
                try {
                    method.validate(request, values)
                    method.complete(request, values, null)
                } catch (e: LoginException) {
                    method.complete(request, null, e)
                }
            }
            22 -> {
                // Kind 22 catches ServiceException first and passes its error's type, message and
                // code, with the code converted to a string. Any other LoginException passes only
                // its message.
                val method = target as NativeLoginMethod
                val request = payload as LoginRequest
                val values = extra as Bundle
                try {
                    method.validate(request, values)
                    method.handleSuccess(request, values)
                } catch (e: ServiceException) {
                    val error = e.error
                    method.handleError(request, error.errorType, error.errorMessage(), error.errorCode.toString())
                } catch (e: LoginException) {
                    method.handleError(request, null, e.message, null)
                }
            }
            23 -> {
                // Kind 23 reads the bytes from extra and the file name from payload, which is the
                // reverse of the order they are passed to nativeAddAttachmentBytes.
                target as d_2
                val bytes = extra as ByteArray
                val fileName = payload as String
                NativeScope.nativeAddAttachmentBytes(bytes, fileName)
            }
            24 -> {
                // Kind 24 attaches the drawable to the view's overlay only while it has no
                // callback. It then stores extra into it and invalidates both the drawable and the
                // view, so each run redraws with the latest data.
                val recorder = target as i_2
                val view = payload as View
                val data = extra
                val overlay = recorder.d
                if (overlay.callback == null) {
                    view.overlay.add(overlay)
                }
                overlay.c = data
                overlay.invalidateSelf()
                view.postInvalidate()
            }
            25 -> {
                // Kind 25 completes the TaskSource with null in finally. It is signalled even when
                // handleIntent throws, and that exception still propagates.
                val service = target as IntentHandlerService
                val intent = payload as Intent
                val completion = extra as TaskSource
                try {
                    service.handleIntent(intent)
                } finally {
                    completion.complete(null)
                }
            }
            26 -> {
                // Kind 26 replaces the queue with a copy of the built list. For an empty list,
                // firstPeriod and currentPeriod keep their old values.
                val engine = target as PlaybackEngine
                val builder = payload as ListBuilder
                val current = extra as PeriodKey
                val analytics = engine.analytics
                val periods = builder.build()
                val tracker = analytics.tracker
                val player = analytics.player
                tracker.queue = ImmutableSeq.copyOf(periods)
                if (!periods.isEmpty()) {
                    tracker.firstPeriod = periods.get(0) as PeriodKey
                    tracker.currentPeriod = current
                }
                // The active period is resolved only when none is set yet. The tracker is then
                // updated with the player's current timeline in every case.
                if (tracker.activePeriod == null) {
                    tracker.activePeriod = PeriodQueueTracker.resolve(
                        player,
                        tracker.queue as ImmutableSeq,
                        tracker.firstPeriod as PeriodKey?,
                        tracker.window as PlaybackTimeline
                    )
                }
                tracker.update((player as EnginePlayer).currentTimeline())
            }
            // Kinds 27, 28 and the fallback pass the three slots, cast to the types these helpers
            // take, straight to static EglRenderer and VideoFileRenderer methods.
            27 -> EglRenderer.f(target as EglRenderer, payload as CountDownLatch, extra as EglRenderer.FrameListener)
            28 -> EglRenderer.b(target as EglRenderer, payload as CountDownLatch, extra as EglRenderer.RenderListener)
            else -> VideoFileRenderer.d(target as VideoFileRenderer, payload as VideoFrame.I420Buffer, extra as VideoFrame)
        }
    }
}
