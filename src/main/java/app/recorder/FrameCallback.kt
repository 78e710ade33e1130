package app.recorder

import io.flutter.plugin.common.MethodChannel

/** Answers a Flutter request for a captured frame: the RGBA bytes, or an error when none could be read. */
class FrameCallback(private val result: MethodChannel.Result) {
    fun onFrame(rgba: ByteArray) {
        result.success(rgba)
    }

    fun onFailure() {
        result.error("-1", "The captured frame could not be read.", null)
    }
}
