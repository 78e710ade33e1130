// Stand-in for the Flutter embedding's MessageCodec: a message to and from the bytes that cross the messenger.
package plugincommon

import java.nio.ByteBuffer

interface Codec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}
