// Stand-in for Egloo's texture (GlTexture, com.otaliastudios.opengl.texture): a GL texture bound to a texture unit while drawing.
package com.otaliastudios.opengl.texture

import android.opengl.GLES20

class GlTexture(@JvmField val unit: Int, @JvmField val target: Int, @JvmField val id: Int) {
    @Volatile
    @JvmField
    var bound = false

    fun bind() {
        GLES20.glActiveTexture(unit)
        GLES20.glBindTexture(target, id)
        bound = true
    }

    fun unbind() {
        GLES20.glBindTexture(target, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        bound = false
    }
}
