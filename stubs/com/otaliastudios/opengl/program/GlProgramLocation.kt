// Stand-in for Egloo's program location (GlProgramLocation, com.otaliastudios.opengl.program): a named uniform or attribute of a GL program.
package com.otaliastudios.opengl.program

import android.opengl.GLES20

class GlProgramLocation(program: Int, @JvmField val isAttribute: Boolean, @JvmField val name: String) {
    private val location: Int =
        if (isAttribute) GLES20.glGetAttribLocation(program, name) else GLES20.glGetUniformLocation(program, name)

    val uniformLocation: Int
        get() = location

    val attribLocation: Int
        get() = location
}
