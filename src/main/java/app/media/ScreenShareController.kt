package app.media

import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cloudwebrtc.webrtc.audio.AudioProcessingAdapter
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * Owns the screen-share audio channel: the running capture session, and the watch on the screen
 * projection that flutter_webrtc holds while the screen is shared.
 */
class ScreenShareController(@JvmField val engine: FlutterEngine) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val channel = MethodChannel(engine.c.z, "social_live/screen_share_audio")

    /** The running capture session; set only once it is fully started. */
    @Volatile var session: ScreenShareAudioTap? = null
    var projection: MediaProjection? = null
    var projectionCallback: MediaProjection.Callback? = null

    init {
        channel.b(MediaChannelHandler(this, 6))
    }

    /** Drops the projection watch; a failed unregister is ignored, the watch is gone either way. */
    fun stopWatching() {
        val watched = projection
        val callback = projectionCallback
        projection = null
        projectionCallback = null
        if (watched != null && callback != null) {
            try {
                watched.unregisterCallback(callback)
            } catch (e: Throwable) {
                Log.w("ScreenShareAudio", "unwatch failed: $e")
            }
        }
    }

    /** Ends [tap] if it is still the running session: its processor is removed and capture released. */
    fun endSession(tap: ScreenShareAudioTap) {
        if (session !== tap) return
        session = null
        try {
            val processor = tap.processor
            if (processor != null) {
                tap.processing.javaClass
                    .getMethod("removeProcessor", AudioProcessingAdapter.ExternalAudioFrameProcessing::class.java)
                    .invoke(tap.processing, processor)
            }
        } catch (e: Throwable) {
            Log.w("ScreenShareAudio", "removeProcessor failed", e)
        }
        tap.release()
    }

    companion object {
        /**
         * The screen projection that flutter_webrtc opened for screen sharing, reached through its
         * method call handler and getUserMedia implementation; null while the screen is not shared.
         */
        @JvmStatic
        fun findProjection(plugin: FlutterPlugin): MediaProjection? {
            val handler = field(plugin, "methodCallHandler") ?: return null
            val userMedia = field(handler, "getUserMediaImpl") ?: return null
            return field(userMedia, "mediaProjection") as MediaProjection?
        }

        private fun field(owner: Any, name: String): Any? {
            var type: Class<*>? = owner.javaClass
            while (type != null) {
                try {
                    val declared = type.getDeclaredField(name)
                    declared.isAccessible = true
                    return declared.get(owner)
                } catch (e: NoSuchFieldException) {
                    type = type.superclass
                }
            }
            return null
        }
    }
}
