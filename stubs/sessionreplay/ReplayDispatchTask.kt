// Stand-in for the app's deferred channel reply under an invented package name: sends the speaker route once it has settled.
package sessionreplay

import app.media.StageVolumeManager
import io.flutter.plugin.common.MethodChannel

/** Kind 6 replies the route map built by "raise" once the wait for the route has ended. */
class ReplayDispatchTask(
    val result: MethodChannel.Result,
    val audio: StageVolumeManager,
    val out: Map<String, Any?>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        result.success(out)
    }
}
