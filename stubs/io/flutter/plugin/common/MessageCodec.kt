// Stand-in for the Flutter embedding's MessageCodec: a message to and from the bytes that cross the messenger.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}
