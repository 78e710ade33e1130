// Stand-in for webview_flutter_android's generated instance-manager API (pigeon): the messenger and codec it sends with.
package bridge

import io.flutter.plugin.common.BinaryMessenger
import plugincommon.Codec

class InstanceManagerApi(val messenger: BinaryMessenger) {
    companion object {
        val codecLazy: Lazy<Codec> = lazy { object : Codec {} }
    }
}
