// Stand-in for Egloo's 2D drawable (Gl2dDrawable, com.otaliastudios.opengl.draw): the vertices of a shape drawn as a triangle strip.
package com.otaliastudios.opengl.draw

import buffers.BufferFactory
import java.nio.FloatBuffer

class Gl2dDrawable(@JvmField val coordsPerVertex: Int, coordinates: FloatArray) {
    @JvmField
    val vertices: FloatBuffer = BufferFactory.floatBuffer(coordinates.size).apply {
        put(coordinates)
        rewind()
    }

    companion object {
        /** A full-viewport rectangle: (-1, -1) to (1, 1). */
        @JvmStatic
        fun fullRect(): Gl2dDrawable = Gl2dDrawable(2, floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    }
}
