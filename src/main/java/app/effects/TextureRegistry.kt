package app.effects

import com.cloudwebrtc.webrtc.video.LocalVideoTrack
import java.util.concurrent.ConcurrentHashMap

/** Flutter camera textures, by texture id, with the local track each one shows. */
object TextureRegistry {
    class LocalVideoTrackRenderer(val videoTrack: LocalVideoTrack?)

    object LocalVideoTrackRendererRegistry {
        /** Filled by flutter_webrtc when Dart shows a local video track on a video renderer (its texture). */
        val renderers = ConcurrentHashMap<Int, LocalVideoTrackRenderer>()

        fun getRenderer(textureId: Int): LocalVideoTrackRenderer? = renderers[textureId]
    }
}
