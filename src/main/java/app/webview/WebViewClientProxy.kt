package app.webview

import android.webkit.WebViewClient
import bridge.InstanceCodec
import bridge.InstanceManagerApi
import bridge.InstanceTracker
import io.flutter.plugin.common.BinaryMessenger
import plugincommon.Codec

/** The native side of a Dart WebViewClient: its callbacks are sent to Dart through [api]. */
class WebViewClientProxy(@JvmField val api: Api) : WebViewClient() {
    class Api(@JvmField val registrar: Registrar)

    /** The messenger, codec and instance manager that the WebView proxy APIs share. */
    class Registrar(@JvmField val messenger: BinaryMessenger) {
        @JvmField
        val instances = InstanceTracker(InstanceManagerApi(messenger))

        fun codec(): Codec = InstanceCodec(instances)
    }
}
