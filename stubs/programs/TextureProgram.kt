// Stand-in for Egloo's texture program (an invented package): the handles and state a textured draw uses.
package programs

import android.graphics.RectF
import app.replay.DrawTask
import buffers.BufferFactory
import java.nio.FloatBuffer
import shaders.ShaderHandle
import shapes.ShapeDrawable
import textures.BoundTexture

/**
 * A GL program that draws a shape with a texture. Under a GL context without drawing, the handles
 * are what GL returns and the draw keeps its state (bounds, texture coordinates, last drawable).
 */
class TextureProgram(
    @JvmField val programId: Int,
    @JvmField var texture: BoundTexture? = null,
    positionName: String = "aPosition",
    mvpName: String = "uMVPMatrix",
    textureCoordsName: String? = "aTextureCoord",
    textureTransformName: String? = "uTexMatrix",
) {
    @JvmField
    val positionHandle = ShaderHandle(programId, true, positionName)

    @JvmField
    val mvpMatrixHandle = ShaderHandle(programId, false, mvpName)

    @JvmField
    val textureCoordsHandle: ShaderHandle? = textureCoordsName?.let { ShaderHandle(programId, true, it) }

    @JvmField
    val textureTransformHandle: ShaderHandle? = textureTransformName?.let { ShaderHandle(programId, false, it) }

    /** Identity by default. */
    @JvmField
    var textureTransform = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)

    @JvmField
    val drawableBounds = RectF()

    @JvmField
    var lastDrawable: ShapeDrawable? = null

    @JvmField
    var lastVersion = -1

    @JvmField
    var textureCoords: FloatBuffer = BufferFactory.floatBuffer(8)

    fun draw(drawable: ShapeDrawable, modelViewProjectionMatrix: FloatArray) {
        DrawTask(this, drawable, modelViewProjectionMatrix, 2).invoke()
    }
}
