// Stand-in for Egloo's texture program (GlTextureProgram, com.otaliastudios.opengl.program): the handles and state a textured draw uses.
package com.otaliastudios.opengl.program

import android.graphics.RectF
import app.replay.DrawTask
import buffers.BufferFactory
import java.nio.FloatBuffer
import com.otaliastudios.opengl.draw.Gl2dDrawable
import com.otaliastudios.opengl.texture.GlTexture

/**
 * A GL program that draws a shape with a texture. Under a GL context without drawing, the handles
 * are what GL returns and the draw keeps its state (bounds, texture coordinates, last drawable).
 */
class GlTextureProgram(
    @JvmField val programId: Int,
    @JvmField var texture: GlTexture? = null,
    positionName: String = "aPosition",
    mvpName: String = "uMVPMatrix",
    textureCoordsName: String? = "aTextureCoord",
    textureTransformName: String? = "uTexMatrix",
) {
    @JvmField
    val positionHandle = GlProgramLocation(programId, true, positionName)

    @JvmField
    val mvpMatrixHandle = GlProgramLocation(programId, false, mvpName)

    @JvmField
    val textureCoordsHandle: GlProgramLocation? = textureCoordsName?.let { GlProgramLocation(programId, true, it) }

    @JvmField
    val textureTransformHandle: GlProgramLocation? = textureTransformName?.let { GlProgramLocation(programId, false, it) }

    /** Identity by default. */
    @JvmField
    var textureTransform = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)

    @JvmField
    val drawableBounds = RectF()

    @JvmField
    var lastDrawable: Gl2dDrawable? = null

    @JvmField
    var lastVersion = -1

    @JvmField
    var textureCoords: FloatBuffer = BufferFactory.floatBuffer(8)

    fun draw(drawable: Gl2dDrawable, modelViewProjectionMatrix: FloatArray) {
        DrawTask(this, drawable, modelViewProjectionMatrix, 2).invoke()
    }
}
