package app.webview

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.tasks.DispatchRunnable
import bridge.InstanceCodec
import bridge.InstanceManagerApi
import bridge.InstanceTracker
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** The native side of a Dart WebViewClient: its callbacks are sent to Dart through [api]. */
class WebViewClientProxy(@JvmField val api: Api) : WebViewClient() {
    class Api(@JvmField val registrar: Registrar)

    /** The messenger, codec and instance manager that the WebView proxy APIs share. */
    class Registrar(@JvmField val messenger: BinaryMessenger) {
        @JvmField
        val instances = InstanceTracker(InstanceManagerApi(messenger))

        fun codec(): MessageCodec = InstanceCodec(instances)
    }

    // The WebView's callbacks go on to Dart (DispatchRunnable kinds 13 and 14); the page loads as usual.
    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        DispatchRunnable(this, view, request, 13).run()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        DispatchRunnable(this, view, request, 14).run()
        return false
    }
}
