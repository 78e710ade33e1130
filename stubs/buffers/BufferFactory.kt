// Stand-in for Egloo's buffer helpers (an invented package): direct buffers in native byte order for GL.
package buffers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object BufferFactory {
    @JvmStatic
    fun floatBuffer(size: Int): FloatBuffer =
        ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
