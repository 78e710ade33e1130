package app.effects

import com.cloudwebrtc.webrtc.video.LocalVideoTrack
import java.util.concurrent.ConcurrentHashMap

/** Flutter camera textures, by texture id, with the local track each one shows. */
object TextureRegistry {
    class LocalVideoTrackRenderer(val videoTrack: LocalVideoTrack?)

    object LocalVideoTrackRendererRegistry {
        /** Filled by whoever creates a camera texture for a local track. */
        val renderers = ConcurrentHashMap<Int, LocalVideoTrackRenderer>()

        fun getRenderer(textureId: Int): LocalVideoTrackRenderer? = renderers[textureId]
    }
}
