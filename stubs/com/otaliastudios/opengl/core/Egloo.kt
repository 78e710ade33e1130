// Stand-in for Egloo's Egloo object (com.otaliastudios.opengl.core): its GL error check.
package com.otaliastudios.opengl.core

import android.opengl.GLES20

object Egloo {
    /** Throws when GL reports an error after the named operation. */
    @JvmStatic
    fun check(operation: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("Error during $operation: glError 0x${Integer.toHexString(error)}")
        }
    }
}
