package app.media

import android.media.projection.MediaProjection
import android.util.Log
import java.util.Collections

/**
 * Hears that a screen projection stopped, which happens when the user ends screen sharing.
 * Kind 0 belongs to a capture session and ends it; kind 1 is the watch and tells Dart
 * "projectionStopped" after dropping the watch. Both run on the controller's handler.
 */
class ProjectionCallback(
    @JvmField val controller: ScreenShareController,
    @JvmField val projection: MediaProjection,
    @JvmField val kind: Int,
) : MediaProjection.Callback() {
    override fun onStop() {
        controller.handler.post {
            if (kind == 0) {
                val tap = controller.session
                if (tap != null && tap.projection === projection) {
                    Log.i("ScreenShareAudio", "projection stopped; ending capture")
                    controller.endSession(tap)
                }
            } else if (controller.projection === projection) {
                controller.stopWatching()
                controller.channel.invokeMethod("projectionStopped", Collections.emptyMap<String, Any>())
            }
        }
    }
}
