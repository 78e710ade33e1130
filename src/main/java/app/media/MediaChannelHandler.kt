/*
 * Dispatches many unrelated callbacks through one adapter object: the constructor pairs a target
 * with an integer kind, and each interface method casts the target according to that kind before
 * acting. For Flutter method channels, kinds 0 to 6 and any other kind select device-state
 * queries, a music player that feeds a WebRTC capture processor, picture-in-picture parameters,
 * playout usage, video editing, watermarking, screen-share audio and speaker routing. The other
 * interface methods serve Sentry scope callbacks, span completion, feedback screenshot picking,
 * shake handling, lazily built values and Gson object construction. A method reached with a kind
 * it does not expect casts the target to the wrong type and throws ClassCastException, so each
 * instance must only be called through the method that matches its kind.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.util.Rational
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResult
import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin
import com.cloudwebrtc.webrtc.audio.AudioProcessingAdapter
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.garrinia.app.MainActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.E0_2
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.PropagationContext
import io.sentry.ScopeCallback
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.W0_2
import io.sentry.android.core.A0_2
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.H_2
import io.sentry.android.core.InternalSentrySdk
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.Z_2
import io.sentry.android.core.d0_2
import io.sentry.android.core.u0_2
import io.sentry.cache.PersistingScopeObserver
import io.sentry.protocol.SentryId
import io.sentry.q1_2
import io.sentry.s1_2
import io.sentry.v1
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import app.callbacks.CallbackTask
import app.callbacks.ReplayTask
import app.callbacks.ReplayValueGetter
import export.ExportCallback
import sessionreplay.ReplayDispatchTask
import reporting.ErrorReporter
import app.tasks.DispatchRunnable
import scopes.TransactionTask
import app.push.PlayoutCallback
import app.task.TaskDispatcher

/**
 * Holds one target and one kind, both read-only, so every call on an instance takes the same
 * branch of whichever method is invoked.
 */
class MediaChannelHandler(
    val target: Any?,
    val kind: Int
) : MethodChannel.MethodCallHandler, ObjectConstructor<Any?>, h.b_2<Any?>, v1, ScopeCallback, u0_2,
    io.sentry.util.f_2<Any?> {
    /**
     * Picks a branch by kind first and by method name second; in every branch an unknown method
     * name is answered with notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> { // DEVICE STATE
        // Kind 0 reads device conditions through the activity's system services and answers with a
        // map.
        val activity = target as MainActivity
        when (call.method) {
            "dataPolicy" -> {
                // metered network, data saver and power saver state
                val out = HashMap<String, Any>()

                // dataSaver can only become true on a metered network: on Wi-Fi without metering
                // it is reported false even when background restriction is enabled for this app.
                val connections = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val metered = connections.isActiveNetworkMetered
                out["metered"] = metered

                var dataSaver = false
                if (metered) {
                    if (connections.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
                        dataSaver = true
                }
                out["dataSaver"] = dataSaver

                // The low-power flag is read from PowerManager for every call, independent of the
                // network checks above.
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                out["lowPower"] = powerManager.isPowerSaveMode
                result.success(out)
            }
            "read" -> {
                // battery, heat, charging.
                val out = HashMap<String, Any?>()

                // Stays -1 below Android Q and for any thermal status not matched below, and -1
                // maps to "unknown".
                var level = -1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                    when (powerManager.currentThermalStatus) {
                        PowerManager.THERMAL_STATUS_NONE -> level = 0
                        PowerManager.THERMAL_STATUS_LIGHT -> level = 1
                        PowerManager.THERMAL_STATUS_MODERATE -> level = 2
                        // The four most severe platform levels collapse into one bucket, so
                        // "critical" covers everything from severe up to shutdown.
                        PowerManager.THERMAL_STATUS_SEVERE, PowerManager.THERMAL_STATUS_CRITICAL,
                        PowerManager.THERMAL_STATUS_EMERGENCY, PowerManager.THERMAL_STATUS_SHUTDOWN -> level = 3
                    }
                }
                out["thermalState"] = when (level) {
                    0 -> "nominal"
                    1 -> "fair"
                    2 -> "serious"
                    3 -> "critical"
                    else -> "unknown"
                }

                // With a null receiver this only returns the last sticky battery broadcast without
                // registering anything; a null return reports batteryLevel -1 and leaves the other
                // battery keys out.
                val battery = activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                run {
                    if (battery == null) { out["batteryLevel"] = -1; return@run }
                    val charge = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val capacity = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    // Percent uses integer division, so a charge of 1 on a scale of 3 gives 33,
                    // and a missing or zero scale gives -1 instead of dividing by zero.
                    out["batteryLevel"] = if (charge >= 0 && capacity > 0) charge * 100 / capacity else -1
                    // Battery temperature is reported in tenths of a degree Celsius, so 312
                    // becomes 31.2; when the extra is absent the key is omitted rather than set.
                    val temp = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
                    if (temp != Int.MIN_VALUE) out["batteryTempC"] = temp / 10.0
                    // A full battery counts as charging, so isCharging is true for both the
                    // charging and the full status.
                    val status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    out["isCharging"] =
                        (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL)
                }
                result.success(out)
            }
            else -> result.notImplemented()
        }
}
            1 -> { // MUSIC PLAYER
        val bridge = target as MusicPlayerBridge

        // Answered before the method switch so the Dart side can ask for the monitor without a
        // decoder or processor in place.
        if (call.method == "monitorAvailable") { result.success(true); return }

        when (call.method) {
            "start" -> {
                var attached: Any? = null
                // A processor already attached short-circuits to "started", so repeated start
                // calls never add a second proxy; otherwise the WebRTC plugin is fetched from the
                // engine's map keyed by plugin class.
                val status = if (bridge.audioProcessor != null) "started" else try {
                    val plugin = (bridge.engine.d.b as HashMap<*, *>)[FlutterWebRTCPlugin::class.java]
                    if (plugin == null) {
                        "unavailable"
                    } else {
                        // The processing controller is reached by reflection; a null controller
                        // reports "unavailable" without touching the bridge.
                        val processingController = plugin.javaClass
                            .getMethod("getAudioProcessingController")
                            .invoke(plugin)
                        if (processingController == null) {
                            "unavailable"
                        } else {
                            // The non-null assertion turns a missing field value into an
                            // exception, which the catch reports as "failed".
                            val processing = processingController.javaClass
                                .getField("capturePostProcessing").get(processingController)!!
                            // The proxy implements ExternalAudioFrameProcessing and forwards each
                            // interface call to ProcessorProxyHandler built on the bridge, so
                            // mixed music reaches the capture path.
                            val proxy = Proxy.newProxyInstance(
                                AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java.classLoader,
                                arrayOf<Class<*>>(AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java),
                                ProcessorProxyHandler(bridge, 0)
                            )
                            processing.javaClass
                                .getMethod("addProcessor", AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java)
                                .invoke(processing, proxy)
                            // Set only after addProcessor returns, so the catch block calls
                            // removeProcessor only when the proxy was actually handed to the
                            // processing host.
                            attached = proxy
                            // The bridge keeps the host, the interface class and the proxy; a
                            // non-null audioProcessor is what the guard at the top of start
                            // checks.
                            bridge.audioProcessorHost = processing
                            bridge.processorClass = AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java
                            bridge.audioProcessor = proxy
                            Log.i("MusicPlayer", "start \u2192 started")
                            "started"
                        }
                    }
                } catch (e: Throwable) {
                    Log.w("MusicPlayer", "start failed", e)
                    if (attached != null) {
                        bridge.removeProcessor()
                    }
                    "failed"
                }
                result.success(status); return
            }
            "load" -> {
                // A missing path becomes an empty string, which fails the readability check below
                // and answers "failed".
                val path = call.argument<String>("path").orEmpty()
                val givenName = call.argument<String>("name").orEmpty()

                // Earlier playback is torn down before anything is checked, so even a failed load
                // leaves no decoder, no monitor player and an empty buffer.
                bridge.pause()
                bridge.monitor.release()
                bridge.decoder?.stop()
                bridge.decoder = null
                bridge.buffer.reset()

                // The file title is the text before the first dot: "song.live.mp3" gives "song".
                val dot = givenName.indexOf('.')
                var title = if (dot == -1) givenName else givenName.substring(0, dot)
                // A name that starts with a dot, such as ".mp3", would give an empty title, so the
                // whole name is used instead.
                if (title.isEmpty()) title = givenName

                // Content URIs skip the File readability test, which cannot check them; an
                // unreadable plain path answers "failed" with the name-derived title.
                val content = path.startsWith("content://")
                if (!content && !File(path).canRead()) {
                    result.success(mapOf("status" to "failed", "title" to title))
                    return
                }

                // These stay null and zero when metadata cannot be read; the load goes on
                // regardless.
                var metaTitle: String? = null
                var artist: String? = null
                var length: Long = 0
                // Metadata errors are only logged, so a file without tags still proceeds to
                // decoding.
                try {
                    val data = MediaMetadataRetriever()
                    try {
                        if (content)
                            data.setDataSource(bridge.context, Uri.parse(path))
                        else
                            data.setDataSource(path)
                        metaTitle = data.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                        artist = data.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        val ms = data.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                        if (ms != null) length = ms
                    } finally {
                        // Released in finally so the retriever is freed even when setDataSource or
                        // extraction throws.
                        data.release()
                    }
                } catch (e: Throwable) {
                    Log.i("MusicPlayer", "no metadata for $givenName: $e")
                }

                // opens the first audio track for decoding; a non-null reason means it can't be played
                val decoder = AudioDecoder(
                    bridge.context, path, bridge.buffer, bridge.sampleRate,
                    CallbackTask(bridge, 12), ErrorReporter(bridge, 5)
                )
                // The extractor is owned here until it is handed to the decoder; every failing
                // branch releases it before returning a reason.
                val extractor = MediaExtractor()
                // Null means the track and codec are open; any string is the reason the file
                // cannot be played and is only logged.
                val why: String? = try {
                    if (path.startsWith("content://"))
                        extractor.setDataSource(bridge.context, Uri.parse(path), null)
                    else
                        extractor.setDataSource(path)
                    // Takes the lowest-numbered track whose mime starts with "audio/", so a video
                    // file with video on track 0 and audio on track 1 selects track 1.
                    val track = (0 until extractor.trackCount).firstOrNull {
                        extractor.getTrackFormat(it).getString("mime")?.startsWith("audio/") == true
                    }
                    if (track == null) {
                        extractor.release()
                        "no audio track"
                    } else if (extractor.drmInitData == null && extractor.psshInfo == null) {
                        extractor.selectTrack(track)
                        val trackFormat = extractor.getTrackFormat(track)
                        // The codec is configured without a surface and started before being
                        // attached, so the decoder receives a ready extractor and codec pair.
                        val codec = MediaCodec.createDecoderByType(trackFormat.getString("mime")!!)
                        codec.configure(trackFormat, null, null, 0)
                        codec.start()
                        decoder.extractor = extractor
                        decoder.codec = codec
                        null
                    } else {
                        extractor.release()
                        "protected"
                    }
                } catch (e: Throwable) {
                    Log.w("MusicDecoder", "open failed", e)
                    // The reason carries the exception's simple class name, such as "unsupported:
                    // IOException".
                    extractor.release()
                    "unsupported: " + e.javaClass.simpleName
                }

                // A non-blank tag title replaces the file-derived title, and this applies to the
                // unsupported reply as well.
                if (!metaTitle.isNullOrBlank()) title = metaTitle

                if (why != null) {
                    Log.w("MusicPlayer", "can't play $givenName: $why")
                    result.success(mapOf("status" to "unsupported", "title" to title))
                    return
                }
                // Stored only after opening succeeds; on any failure bridge.decoder stays null
                // from the teardown above.
                bridge.decoder = decoder

                // the monitor plays the same file locally
                val monitor = bridge.monitor
                monitor.release()
                var player: MediaPlayer? = null
                // A monitor that cannot open leaves monitor.player null while the load still
                // answers "ready", since decoding does not depend on it.
                monitor.player = try {
                    player = MediaPlayer()
                    player.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    if (path.startsWith("content://"))
                        player.setDataSource(monitor.context, Uri.parse(path))
                    else
                        player.setDataSource(path)
                    player.prepare()
                    // Applies the gain already stored on the monitor, so a volume set before
                    // loading carries over to the new player.
                    val volume = monitor.volume
                    player.setVolume(volume, volume)
                    player
                } catch (e: Throwable) {
                    Log.w("MusicMonitor", "monitor can't open: $e")
                    player?.release()
                    null
                }

                // A blank artist is sent as null, and durationMs is 0 when the duration tag was
                // missing or not numeric.
                result.success(mapOf(
                    "status" to "ready",
                    "title" to title,
                    "artist" to artist?.takeIf { !it.isBlank() },
                    "durationMs" to length
                ))
                return
            }
            "play" -> {
                // Without a loaded decoder, play changes nothing and still answers success with
                // null.
                val decoder = bridge.decoder
                if (decoder != null) {
                    // The decode thread is created only once per decoder and only if a codec is
                    // open; later play calls just unpause the buffer.
                    if (decoder.decodeThread == null && decoder.codec != null) {
                        decoder.running = true
                        val thread = Thread(TaskDispatcher(decoder, 24), "MusicDecode")
                        thread.start()
                        decoder.decodeThread = thread
                    }
                    bridge.buffer.paused = false
                    val monitor = bridge.monitor
                    // Converts the buffer position to milliseconds: 96000 at a sampleRate of 48000
                    // gives 2000 ms, and the monitor seeks there so both outputs start together.
                    val positionMs = bridge.buffer.position * 1000 / bridge.sampleRate
                    val player = monitor.player
                    if (player != null) {
                        try {
                            player.seekTo(positionMs.toInt())
                            player.start()
                        } catch (e: Throwable) {
                            Log.w("MusicMonitor", "monitor play failed: $e")
                        }
                    }
                    // The playing flag ensures pendingTask is posted only once until pause clears
                    // it.
                    if (!bridge.playing) {
                        bridge.playing = true
                        bridge.handler.post(bridge.pendingTask)
                    }
                }
                result.success(null); return
            }
            "pause" -> { bridge.pause(); result.success(null); return }
            "stop" -> {
                // Same teardown as load, plus clearing voice muting and detaching the processor,
                // so a stopped player needs start again.
                bridge.pause()
                bridge.monitor.release()
                bridge.decoder?.stop()
                bridge.decoder = null
                bridge.buffer.reset()
                bridge.buffer.voiceMuted = false
                bridge.removeProcessor()
                Log.i("MusicPlayer", "stopped")
                result.success(null); return
            }
            "setVolume" -> {
                // Missing gain defaults to 0.7 and the value is clamped, so 1.5 becomes 1.0 and
                // -0.2 becomes 0.
                bridge.buffer.volume = ((call.argument<Double>("gain") ?: 0.7).toFloat()).coerceIn(0f, 1f)
                // the monitor follows the same gain
                val monitor = bridge.monitor
                val gain = bridge.buffer.volume
                monitor.volume = gain
                // The monitor player may be null or already released; a failing setVolume is only
                // logged and the buffer gain still applies.
                try { monitor.player?.setVolume(gain, gain) }
                catch (e: Throwable) {
                    Log.w("MusicMonitor", "monitor volume failed: $e")
                }
                result.success(null); return
            }
            "setVoiceMuted" -> {
                // A missing or null argument counts as not muted.
                bridge.buffer.voiceMuted = (call.argument<Boolean>("muted")) == true
                Log.i("MusicPlayer", "voiceMuted=${bridge.buffer.voiceMuted}")
                result.success(null); return
            }
            else -> result.notImplemented()
        }
}
            2 -> { // PIP
        val controller = target as PipController

        // isSupported is answered directly; every other method besides setEligible is rejected
        // before any state changes.
        if (call.method == "isSupported") {
            result.success(controller.isPipSupported()); return
        }
        if (call.method != "setEligible") {
            result.notImplemented(); return
        }

        // A missing enabled flag turns auto picture-in-picture off.
        controller.autoPipEnabled = call.argument<Boolean>("enabled") ?: false

        // clamped to the aspect ratio range Android accepts for picture-in-picture
        val w = call.argument<Int>("width") ?: 9
        // Width and height default to 9 and 16, and any zero or negative side falls back to 9:16.
        val h = call.argument<Int>("height") ?: 16
        controller.aspectRatio =
            if (w <= 0 || h <= 0) {
                Rational(9, 16)
            } else {
                // For example 1920 by 1080 gives about 1.78 and is kept as given.
                val ratio = w.toDouble() / h
                when {
                    // Limits are about 0.418 and 2.39: a 1 by 4 request (0.25) becomes 100:239,
                    // and 3 by 1 becomes 239:100.
                    ratio < 100.0 / 239 -> Rational(100, 239)
                    ratio > 239.0 / 100 -> Rational(239, 100)
                    else -> Rational(w, h)
                }
            }

        // The new eligibility and ratio only take effect once the controller rebuilds its
        // parameters here.
        controller.updatePipParams()
        result.success(null)
}
            3 -> { // PLAYOUT USAGE
        val audio = target as AndroidPlayoutController

        if (call.method != "setPlayoutUsage") {
            result.notImplemented(); return
        }

        // Any value other than "media", including a missing one, selects the call usage.
        val wantMedia = call.argument<String>("usage") == "media"
        val usage = if (wantMedia) "media" else "call"

        // A throwing or empty module lookup answers false at once, before any timeout is
        // scheduled.
        val module = try { audio.findAudioModule() } catch (e: Throwable) {
            Log.w("PlayoutUsage", "setPlayoutUsage($usage) prepare failed", e)
            null
        }
        if (module == null) {
            Log.w("PlayoutUsage", "setPlayoutUsage($usage): no audio module")
            result.success(false); return
        }

        // the reply is sent once, either when the change settles or when the timeout fires
        val done = AtomicBoolean(false)
        // settle and fallback share the done flag, so whichever finishes first sends the reply and
        // the other does not send a second.
        val settle = PlayoutCallback(done, audio, result, 4)
        // Taken from the monotonic clock so the worker can measure elapsed time regardless of
        // wall-clock changes.
        val requestedAt = SystemClock.elapsedRealtime()
        val fallback = DispatchRunnable(done, usage, audio, settle, 18)
        // The fallback runs on the main handler 3000 ms later unless the change has settled first.
        audio.mainHandler.postDelayed(fallback, 3000L)

        Log.i("PlayoutUsage", "setPlayoutUsage($usage) start, pc=${module.peerConnection != null}")
        // The switch runs on the worker handler; this method returns without replying, and the
        // reply comes from settle or fallback.
        audio.workerHandler.post(PlayoutUsageTask(audio, module, wantMedia, usage, requestedAt, fallback, settle))
}
            4 -> { // VIDEO EDITING
        val editor = target as VideoEditor

        when (call.method) {
            "probe" -> {
                // probe needs only input and answers with the editor's static media info; any
                // exception becomes a "video_probe" error.
                val path = call.argument<String>("input")
                if (path == null) {
                    result.error("args", "bad arguments", null); return
                }
                try {
                    result.success(VideoEditor.getMediaInfo(path))
                } catch (e: java.lang.Exception) {
                    result.error("video_probe", e.message, null)
                }
            }
            "edit" -> {
                // Both paths are required; the other options default to no muting, speed 1.0, zero
                // quarter turns and no SDR conversion.
                val input = call.argument<String>("input")
                val output = call.argument<String>("output")
                if (input == null || output == null) {
                    result.error("args", "bad arguments", null); return
                }
                try {
                    // Trim and size values are read as Number so either int or long from Dart is
                    // accepted, and absent ones pass as null; the reply arrives later through
                    // ExportCallback, while synchronous exceptions answer "video_edit".
                    editor.exportVideo(
                        input, output,
                        (call.argument<Boolean>("mute")) ?: false,
                        ((call.argument<Double>("speed")) ?: 1.0).toFloat(),
                        (call.argument<Int>("quarterTurns")) ?: 0,
                        call.argument<Number>("startMs")?.toLong(),
                        call.argument<Number>("lengthMs")?.toLong(),
                        ((call.argument<Boolean>("sdr")) ?: false),
                        call.argument<Number>("shortSide")?.toInt(),
                        call.argument<Number>("bitrate")?.toInt(),
                        ExportCallback(result, 3)
                    )
                } catch (e: java.lang.Exception) {
                    result.error("video_edit", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
}
            5 -> { // WATERMARK
        val editor = target as WatermarkEditor

        if (call.method != "video") {
            result.notImplemented(); return
        }
        // Input, output and the overlay bytes are all required; the watermark then defaults to
        // 0.32 of the width with a 0.04 margin when fractions are absent.
        val input = call.argument<String>("input")
        val output = call.argument<String>("output")
        val overlay = call.argument<ByteArray>("overlay")
        if (input == null || output == null || overlay == null) {
            result.error("args", "bad arguments", null); return
        }
        try {
            // As with editing, the result is answered through ExportCallback, and only exceptions
            // thrown here are reported as "watermark".
            editor.addWatermark(
                input, output, overlay,
                (call.argument<Double>("widthFraction")) ?: 0.32,
                (call.argument<Double>("marginFraction")) ?: 0.04,
                ExportCallback(result, 4)
            )
        } catch (e: java.lang.Exception) {
            result.error("watermark", e.message, null)
        }
}
            6 -> handleScreenShareCall(call, result)
            else -> { // SPEAKER ROUTE
        val audio = target as StageVolumeManager

        when (call.method) {
            "raise" -> {
                val manager = audio.audioManager
                val out: Map<String, Any?>
                // Android S and later use the communication device API, while older versions
                // toggle the speakerphone flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // only an earpiece route without any headset is switched to the speaker
                    val current = manager.communicationDevice
                    val available = manager.availableCommunicationDevices
                    // A headset is any available device whose type appears in
                    // StageVolumeManager.headset.
                    val headset = available.any { it.type in StageVolumeManager.headset }
                    val now = StageVolumeManager.deviceName(current?.type)

                    if (current != null &&
                        current.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE &&
                        !headset) {
                        // With no built-in speaker listed, the route is left as it is and the
                        // reply says "none available".
                        val speaker = available.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                        out = if (speaker == null) {
                            mapOf("route" to now, "speaker" to "none available")
                        } else {
                            // The reply includes setCommunicationDevice's boolean, giving for
                            // example "forced true" or "forced false".
                            mapOf("route" to now, "speaker" to "forced ${manager.setCommunicationDevice(speaker)}")
                        }
                    } else {
                        out = mapOf("route" to now)
                    }
                } else {
                    // On older versions a wired, SCO or A2DP connection all count as a headset and
                    // block the switch.
                    val headset = manager.isWiredHeadsetOn || manager.isBluetoothScoOn || manager.isBluetoothA2dpOn
                    val speakerOn = manager.isSpeakerphoneOn
                    if (!speakerOn && !headset) {
                        manager.setSpeakerphoneOn(true)
                        out = mapOf("route" to "earpiece", "speaker" to "forced")
                    } else {
                        // With the speaker off and a headset connected the route is "headset";
                        // with the speaker already on it is "speaker".
                        out = mapOf("route" to if (!speakerOn) "headset" else "speaker")
                    }
                }
                // the reply is sent once the route has settled
                val reply = ReplayDispatchTask(result, audio, out, 6)
                // Reads routeSettled() on the manager through ReplayValueGetter, giving
                // retryWithDelay a boolean check.
                val settled = ReplayValueGetter(0, audio, StageVolumeManager::class.java, "routeSettled", "routeSettled()Z", 0, 0, 2)
                // retryWithDelay receives the settled check and the reply task, so the computed
                // map is sent only after it runs the reply.
                audio.retryWithDelay(12, { settled.invoke() as Boolean }, reply)
            }
            "restore" -> audio.restoreCommunicationDevice { ReplayTask(15, result, audio).invoke() }
            else -> result.notImplemented()
        }
}
        }
    }

    /**
     * Handles kind 6: watching the screen projection, and a session that taps screen audio into
     * the WebRTC capture processing; each branch answers exactly once.
     */
    private fun handleScreenShareCall(call: MethodCall, result: MethodChannel.Result) {
        val controller = target as ScreenShareController
        when (call.method) {
            "unwatchProjection" -> {
                // Only the watch callback is dropped; an active capture session is untouched.
                controller.stopWatching()
                result.success(null)
            }
            "setVoiceMuted" -> {
                val muted = call.argument<Boolean>("muted") == true
                // With no session the mute setting is dropped, yet the call still succeeds; the
                // log shows whether a session existed.
                controller.session?.audio?.voiceMuted = muted
                Log.i("ScreenShareAudio", "voiceMuted=$muted (session=${controller.session != null})")
                result.success(null)
            }
            "watchProjection" -> {
                // Any previous watch is removed first, so repeated watchProjection calls never
                // leave two callbacks registered.
                controller.stopWatching()
                var status = "unavailable"
                try {
                    // A missing plugin or projection leaves the status "unavailable"; exceptions
                    // are logged and also end as "unavailable", not "failed".
                    val plugin = (controller.engine.d.b as HashMap<*, *>)[FlutterWebRTCPlugin::class.java] as FlutterPlugin?
                    if (plugin == null) {
                        Log.w("ScreenShareAudio", "watch: no webrtc plugin")
                    } else {
                        val projection = ScreenShareController.findProjection(plugin)
                        if (projection == null) {
                            Log.w("ScreenShareAudio", "watch: no screen projection")
                        } else {
                            // The callback is registered on the controller's handler and stored
                            // with the projection on the controller.
                            val callback = ProjectionCallback(controller, projection, 1)
                            projection.registerCallback(callback, controller.handler)
                            controller.projection = projection
                            controller.projectionCallback = callback
                            Log.i("ScreenShareAudio", "watch \u2192 watching")
                            status = "watching"
                        }
                    }
                } catch (e: Throwable) {
                    Log.w("ScreenShareAudio", "watch failed", e)
                }
                result.success(status)
            }
            "stop" -> {
                // stop on an idle controller just answers success.
                val session = controller.session
                if (session != null) {
                    val processing = session.processing
                    // The session is cleared first, so the controller no longer references it even
                    // if the reflective removal below throws.
                    controller.session = null
                    try {
                        val processor = session.processor
                        if (processor != null) {
                            processing.javaClass
                                .getMethod("removeProcessor", AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java)
                                .invoke(processing, processor)
                        }
                    } catch (e: Throwable) {
                        Log.w("ScreenShareAudio", "removeProcessor failed", e)
                    }
                    // Unregister errors are ignored so that release still runs.
                    try {
                        session.projection.unregisterCallback(session.callback)
                    } catch (e: Throwable) {
                    }
                    session.release()
                    Log.i("ScreenShareAudio", "stopped (dart)")
                }
                result.success(null)
            }
            "start" -> {
                var status = "unavailable"
                // Below Android Q the answer is "unsupported"; an existing session answers
                // "started" without creating another.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    status = "unsupported"
                } else if (controller.session == null) {
                    // the proxy reads the session through this holder
                    val ref = Ref.ObjectRef<ScreenShareAudioTap?>()
                    try {
                        val plugin = (controller.engine.d.b as HashMap<*, *>)[FlutterWebRTCPlugin::class.java] as FlutterPlugin?
                        if (plugin == null) {
                            Log.w("ScreenShareAudio", "start: no webrtc plugin")
                        } else {
                            val projection = ScreenShareController.findProjection(plugin)
                            if (projection == null) {
                                Log.w("ScreenShareAudio", "start: no screen projection")
                            } else {
                                val processingController = plugin.javaClass
                                    .getMethod("getAudioProcessingController")
                                    .invoke(plugin)
                                if (processingController == null) {
                                    Log.w("ScreenShareAudio", "start: no audio processing")
                                } else {
                                    val processing = processingController.javaClass
                                        .getField("capturePostProcessing").get(processingController)!!
                                    // The tap goes into ref before start so the failure path can
                                    // find and release it.
                                    val tap = ScreenShareAudioTap(controller, projection, processing)
                                    ref.element = tap
                                    // When capture does not start, nothing is registered and the
                                    // status is "failed".
                                    if (tap.start()) {
                                        val proxy = Proxy.newProxyInstance(
                                            AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java.classLoader,
                                            arrayOf<Class<*>>(AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java),
                                            ProcessorProxyHandler(ref, 1)
                                        )
                                        // The proxy is stored on the tap before addProcessor so
                                        // the failure path can remove it if a later step throws.
                                        ref.element!!.processor = proxy
                                        processing.javaClass
                                            .getMethod("addProcessor", AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java)
                                            .invoke(processing, proxy)
                                        // The session is published on the controller only after
                                        // the processor is added and the callback registered.
                                        projection.registerCallback(ref.element!!.callback, controller.handler)
                                        controller.session = ref.element
                                        Log.i("ScreenShareAudio", "start \u2192 started")
                                        status = "started"
                                    } else {
                                        Log.w("ScreenShareAudio", "start: capture did not start")
                                        status = "failed"
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        Log.w("ScreenShareAudio", "start failed", e)
                        // Undoes a partial start: removes the proxy if it was recorded, ignores
                        // removal errors, then releases the tap.
                        val tap = ref.element
                        if (tap != null) {
                            try {
                                val processor = tap.processor
                                if (processor != null) {
                                    tap.processing.javaClass
                                        .getMethod("removeProcessor", AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java)
                                        .invoke(tap.processing, processor)
                                }
                            } catch (e2: Throwable) {
                            }
                            tap.release()
                        }
                        status = "failed"
                    }
                } else {
                    status = "started"
                }
                result.success(status)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Kind 12 passes an ActivityResult to the target; any other kind treats the value as a
     * screenshot Uri for feedback, and a null Uri does nothing.
     */
    override fun g(value: Any?) {
        if (kind == 12) { (target as O.a0).invoke(value as ActivityResult); return }
        val picker = target as io.sentry.android.core.e_2
        val uri = value as Uri?

        if (uri != null) {
            val ui = picker.i as A0_2
            val options = picker.n as SentryOptions
            val add = picker.x as Button
            val labels = ui.z
            val resolver = ui.getContext().getContentResolver()

            // Reads the "_size" column of the first row; no row, no column, a null value or a
            // failing query all give -1.
            val size =
                try {
                    resolver.query(uri, null, null, null, null)
                        .use { cursor ->
                            if (cursor != null && cursor.moveToFirst()) {
                                val column = cursor.getColumnIndex("_size")
                                if (column != -1 && !cursor.isNull(column)) cursor.getLong(column) else -1L
                            } else {
                                -1L
                            }
                        }
                } catch (t: Throwable) {
                    io.sentry.util.a_2.t(t)
                    options.getLogger()
                        .q(
                            SentryLevel.WARNING,
                            "Unable to determine the size of the selected screenshot, the attachment size limit is applied when the feedback is captured.",
                            t
                        )
                    -1L
                }

            // Because -1 is below any non-negative limit, an unknown size is accepted; a known
            // size above the limit shows a toast and keeps the previous selection.
            if (size > options.getMaxAttachmentSize()) {
                options.getLogger()
                    .B(
                        SentryLevel.WARNING,
                        "Selected screenshot is larger than the maxAttachmentSize of %d bytes, dropping it.",
                        options.getMaxAttachmentSize()
                    )
                Toast.makeText(ui.getContext(), labels.v, Toast.LENGTH_SHORT).show()
            } else {
                // Only an accepted screenshot replaces the stored Uri and relabels the button.
                ui.D = uri
                add.setText(labels.u)
            }
        }
}

    /**
     * Posts Z_2 to the UI thread only when every guard passes; a null opted-out value counts the
     * same as false.
     */
    override fun a() {
        val integration = target as FeedbackShakeIntegration
        val activity = integration.z?.get() as Activity?
        val optedOut = H_2.z.y
        if (activity != null &&
            integration.x != null &&
            integration.y &&
            !integration.a(activity) &&
            optedOut != true) {
            activity.runOnUiThread(Z_2(1, integration, activity))
        }
}

    /**
     * Passes the finished span to the collector when one is set, then decides whether the tracer
     * completes.
     */
    override fun b(span: s1_2) {
        val tracer = target as q1_2
        val collector = tracer.q
        if (collector != null) {
            collector.b(span)
        }
        // Read before the branch so the non-B path can use its a and b values.
        val finishStatus = tracer.f
        val transactionOptions = tracer.r
        // When B is set and A is true, the loop returns at the first child whose f is false and
        // whose b is null, so p() runs only after every child passes that test.
        if (transactionOptions.B != null) {
            if (transactionOptions.A) {
                val spans = tracer.c.listIterator()
                while (spans.hasNext()) {
                    val child = spans.next() as s1_2
                    if (!child.f && child.b == null) {
                        return
                    }
                }
            }
            tracer.p()
            return
        }
        // Without B, the tracer finishes only when finishStatus.a is true, passing finishStatus.b.
        if (finishStatus.a) {
            tracer.u(finishStatus.b, null)
        }
    }

    /**
     * Builds or returns a value chosen by kind; kind 20 hands back the target itself.
     */
    override fun evaluate(): Any? {
        when (kind) {
            20 -> {
                return target as W0_2
            }
            25 -> {
                // Kind 25 returns the serializer from the interceptor's options.
                val interceptor = target as io.sentry.cache.a_2
                return interceptor.i.getSerializer()
            }
            26 -> {
                val observer = target as PersistingScopeObserver
                val options = observer.a

                // Kind 26 builds the breadcrumb queue under the ".scope-cache" directory; without
                // a cache directory it logs at INFO and returns a tape b_2 instead of a
                // file-backed queue.
                val scopeFile = io.sentry.cache.b_2.b(".scope-cache", options)
                if (scopeFile == null) {
                    options.getLogger()
                        .B(
                            SentryLevel.INFO,
                            "Cache dir is not set, cannot store in scope cache"
                        )
                    return io.sentry.cache.tape.b_2()
                }

                // The queue file sits inside the scope cache directory, limited to
                // getMaxBreadcrumbs entries.
                val breadcrumbsFile = File(scopeFile, "breadcrumbs.json")
                val queue = try {
                    val maxBreadcrumbs = options.getMaxBreadcrumbs()
                    val raf = io.sentry.cache.tape.h_2.f0(breadcrumbsFile, false)
                    // If building the queue throws, the file handle is closed before rethrowing;
                    // an IOException leads to one delete and retry, other errors propagate.
                    try {
                        io.sentry.cache.tape.h_2(breadcrumbsFile, raf, maxBreadcrumbs, false)
                    } catch (e: Throwable) {
                        raf.close()
                        throw e
                    }
                } catch (e: IOException) {
                    // a broken queue file is deleted and created again
                    try {
                        // The retry deletes the file and opens a new one; a second IOException is
                        // logged at ERROR and yields a tape b_2.
                        breadcrumbsFile.delete()
                        val maxBreadcrumbs = options.getMaxBreadcrumbs()
                        val raf = io.sentry.cache.tape.h_2.f0(breadcrumbsFile, false)
                        try {
                            io.sentry.cache.tape.h_2(breadcrumbsFile, raf, maxBreadcrumbs, false)
                        } catch (e2: Throwable) {
                            raf.close()
                            throw e2
                        }
                    } catch (ioException: IOException) {
                        options.getLogger()
                            .q(SentryLevel.ERROR, "Failed to create breadcrumbs queue", ioException)
                        return io.sentry.cache.tape.b_2()
                    }
                }
                // The opened queue is combined with a converter bound to the observer before being
                // returned.
                val fileQueue = com.bumptech.glide.f_2(observer, 9)
                return io.sentry.cache.tape.d_2(queue, fileQueue)
            }
            else -> {
                return io.sentry.util.g.B("androidx.core.app.FrameMetricsAggregator", target as ILogger)
            }
        }
    }

/**
 * Gson instance creation: kind 8 calls a no-argument constructor, and any other kind allocates the
 * class without one.
 */
override fun construct(): Any? {
            if (kind == 8) {
            // Each reflective failure becomes a RuntimeException; for InvocationTargetException
            // the constructor's own exception is kept as the cause.
            val ctor = target as Constructor<*>
                    try {
                        return ctor.newInstance()
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Failed to invoke constructor '" + p5.c_2.b(ctor) + "' with no args", e)
                    } catch (e: InvocationTargetException) {
                        throw RuntimeException("Failed to invoke constructor '" + p5.c_2.b(ctor) + "' with no args", e.cause)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException(
                            "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            e
                        )
                    }
            } else {
    val rawType = target as Class<*>
            try {
                // UnsafeAllocator creates the object without running any constructor, so its
                // fields hold Java default values until Gson fills them.
                return UnsafeAllocator.INSTANCE.newInstance(rawType)
            } catch (e: java.lang.Exception) {
                throw RuntimeException(
                    "Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                    e
                )
            }
        }
    }

    /**
     * Scope callback whose effect is chosen by kind; the else branch handles a PropagationContext.
     */
    override fun run(scope: IScope) {
        when (kind) {
            14 -> {
                val activeTransaction = target as ITransaction
                // Kinds 14 and 21 both pass a TransactionTask to withTransaction, differing in its
                // first argument and target.
                scope.withTransaction(TransactionTask(15, activeTransaction, scope))
            }
            16 -> {
                val transaction = target as AtomicReference<*>
                InternalSentrySdk.f(transaction, scope)
            }
            17 -> {
                val startedAt = (target as d0_2).i
                // Records the session start only while the stored value is 0, so the first known
                // start time is kept and later calls leave it.
                if (startedAt.get() == 0L) {
                    val session = scope.session
                    if (session != null) {
                        val started = session.i
                        if (started != null) {
                            startedAt.set(started.time)
                        }
                    }
                }
            }
            18 -> {
                val enabled = target as AtomicBoolean
                SentryAndroid.b(enabled, scope)
            }
            21 -> {
                val gestureListener = target as io.sentry.android.core.internal.gestures.g
                scope.withTransaction(TransactionTask(18, gestureListener, scope))
            }
            22 -> {
                // Writes the current transaction into slot 0 of the caller's array, so the value
                // is visible after the callback returns.
                val incoming = target as Array<ITransaction?>
                incoming[0] = scope.transaction
            }
            23 -> {
                val breadcrumbs = target as Ref.ObjectRef<Any?>
                // Copies the breadcrumbs into a new list, giving the caller a snapshot that later
                // scope changes do not alter.
                breadcrumbs.element = ArrayList(scope.breadcrumbs)
            }
            24 -> {
                val strategy = target as io.sentry.android.replay.capture.m_2
                scope.setReplayId(strategy.b())
                val screenName = scope.screen
                // Keeps the part after the last dot: "com.example.HomeActivity" becomes
                // "HomeActivity", a name without dots stays whole, and null stays null.
                val screen = screenName?.substringAfterLast('.', screenName)
                // stores the screen and runs the change listener off the main thread
                val delegate = strategy.m
                // getAndSet returns the old screen, so the change task runs only when the screen
                // differs; setting the same screen twice runs it once.
                val previous = delegate.b.getAndSet(screen)
                if (previous != screen) {
                    val task = io.sentry.android.replay.capture.a_2(previous, screen, delegate.d, 3)
                    val owner = delegate.c
                    val options = owner.a
                    // When the checker's c() returns true the task is submitted to the executor;
                    // otherwise it runs inline, with errors logged instead of thrown.
                    if (options.getThreadChecker().c()) {
                        owner.e.submit(
                            io.sentry.android.replay.util.g(
                                io.sentry.android.replay.capture.c_2(task, 0),
                                "CaptureStrategy.runInBackground"
                            )
                        )
                    } else {
                        try {
                            task.invoke()
                        } catch (e: Throwable) {
                            options.getLogger()
                                .q(SentryLevel.ERROR, "Failed to execute task CaptureStrategy.runInBackground", e)
                        }
                    }
                }
            }
            27 -> {
                val flag = target as Ref.BooleanRef
                // Sets the flag to true only when the scope's replay id equals EMPTY_ID.
                flag.element = scope.replayId == SentryId.EMPTY_ID
            }
            else -> {
                val context = target as PropagationContext
                // Any other kind applies the stored PropagationContext through
                // withPropagationContext.
                scope.withPropagationContext(E0_2(scope, context, 1))
            }
        }
    }

    /**
     * Takes the kind first and ignores the middle argument, passing target and kind to the primary
     * constructor.
     */
    constructor(kind: Int, unused: Any?, target: Any?) : this(target, kind)

}
