// Stand-in for Egloo's 2D drawable (an invented package): the vertices of a shape drawn as a triangle strip.
package shapes

import buffers.BufferFactory
import java.nio.FloatBuffer

class ShapeDrawable(@JvmField val coordsPerVertex: Int, coordinates: FloatArray) {
    @JvmField
    val vertices: FloatBuffer = BufferFactory.floatBuffer(coordinates.size).apply {
        put(coordinates)
        rewind()
    }

    companion object {
        /** A full-viewport rectangle: (-1, -1) to (1, 1). */
        @JvmStatic
        fun fullRect(): ShapeDrawable = ShapeDrawable(2, floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    }
}
