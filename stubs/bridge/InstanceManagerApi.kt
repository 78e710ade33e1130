// Stand-in for webview_flutter_android's generated instance-manager API (pigeon): the messenger and codec it sends with.
package bridge

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class InstanceManagerApi(val messenger: BinaryMessenger) {
    companion object {
        val codecLazy: Lazy<MessageCodec> = lazy { StandardMessageCodec.INSTANCE }
    }
}

/**
 * The proxy-API codec: a native instance crosses the channel as its identifier in [tracker]; one the tracker does
 * not hold yet is added under a new identifier first.
 */
class InstanceCodec(private val tracker: InstanceTracker) : StandardMessageCodec() {
    override fun writeValue(out: ByteArrayOutputStream, value: Any?) {
        if (value == null || value is Boolean || value is Number || value is CharSequence || value is ByteArray ||
            value is IntArray || value is LongArray || value is DoubleArray || value is FloatArray || value is List<*> || value is Map<*, *>
        ) {
            super.writeValue(out, value)
            return
        }
        out.write(INSTANCE_TYPE)
        writeLong(out, tracker.identifierOf(value) ?: tracker.addHostCreatedInstance(value))
    }

    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
        if (type == INSTANCE_TYPE.toByte()) tracker.getInstance(buffer.getLong()) else super.readValueOfType(type, buffer)

    private companion object {
        const val INSTANCE_TYPE = 128
    }
}
