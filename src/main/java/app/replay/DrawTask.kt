/*
 * Runs deferred work for certificate pinning, OpenGL texture drawing and replay cache updates,
 * picked by kind, with owner, arg and extra cast differently in each branch. The pinning branches
 * pass a certificate chain through the policy's chain cleaner, keyed by host name. The drawing
 * branch binds a texture, uploads the projection and optional texture-transform matrices, feeds
 * vertex positions plus texture coordinates derived from the drawable's bounding box, draws a
 * triangle strip, then disables its attributes and unbinds. Kinds 3, 4 and any other value each
 * write one named entry to the replay cache taken from extra.
 */
package app.replay

import android.graphics.RectF
import android.opengl.GLES20
import buffers.BufferFactory
import com.otaliastudios.opengl.core.Egloo
import io.sentry.SentryReplayEvent
import io.sentry.android.replay.ReplayCache
import java.nio.Buffer
import java.nio.FloatBuffer
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import com.otaliastudios.opengl.program.GlTextureProgram
import com.otaliastudios.opengl.program.GlProgramLocation
import com.otaliastudios.opengl.draw.Gl2dDrawable
import com.otaliastudios.opengl.texture.GlTexture

class DrawTask(
    @JvmField val owner: Any?,
    @JvmField val arg: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            var certificates = arg as List<Certificate>
            // Without a cleaner the chain is used as given; extra is the host name handed to the
            // cleaner. Each element of the result must be an X509Certificate or the map throws.
            val cleaner = (owner as PinningPolicy).chainCleaner
            if (cleaner != null) {
                certificates = cleaner.clean(extra as String, certificates)
            }
            certificates.map { it as X509Certificate }
        }
        1 -> {
            // This branch requires a cleaner: a null one throws before the handshake is read. The
            // host comes from the server address's URL.
            val cleaner = (owner as PinningPolicy).chainCleaner!!
            val certificates = (arg as TlsHandshake).certificates()
            cleaner.clean((extra as ServerAddress).url.host, certificates)
        }
        2 -> {
            val program = owner as GlTextureProgram
            val drawable = arg as Gl2dDrawable
            val modelViewProjectionMatrix = extra as FloatArray
            val rect = program.drawableBounds as RectF
            val coordsPerVertex = drawable.coordsPerVertex
            // The texture is optional; a null texture skips the bind here and the unbind at the
            // end.
            val texture = program.texture as GlTexture?
            texture?.bind()
            GLES20.glUniformMatrix4fv(
                (program.mvpMatrixHandle as GlProgramLocation).uniformLocation, 1, false, modelViewProjectionMatrix, 0
            )
            // Each check call is labelled with the GL call just made, so a reported error names
            // the step it came from.
            Egloo.check("glUniformMatrix4fv")
            // A program without a texture-transform uniform skips that upload.
            val textureTransformHandle = program.textureTransformHandle as GlProgramLocation?
            if (textureTransformHandle != null) {
                GLES20.glUniformMatrix4fv(
                    textureTransformHandle.uniformLocation, 1, false, program.textureTransform as FloatArray, 0
                )
                Egloo.check("glUniformMatrix4fv")
            }
            val positionHandle = program.positionHandle as GlProgramLocation
            GLES20.glEnableVertexAttribArray(positionHandle.attribLocation)
            Egloo.check("glEnableVertexAttribArray")
            // Stride is in bytes, 4 per float: 2 coordinates per vertex give 8, 3 give 12.
            val stride = coordsPerVertex * 4
            val vertices = drawable.vertices
            // Only the first 2 components of each vertex are fed to the position
            // attribute.
            GLES20.glVertexAttribPointer(positionHandle.attribLocation, 2, GLES20.GL_FLOAT, false, stride, vertices)
            Egloo.check("glVertexAttribPointer")
            val textureCoordsHandle = program.textureCoordsHandle as GlProgramLocation?
            if (textureCoordsHandle != null) {
                // Recompute texture coordinates only when the drawable changed
                if (drawable != program.lastDrawable as Gl2dDrawable? || program.lastVersion != 0) {
                    // Recording the drawable and zeroing lastVersion lets the next call with the
                    // same drawable reuse the coordinates built below; a nonzero lastVersion
                    // forces a rebuild even for the same drawable.
                    program.lastDrawable = drawable
                    program.lastVersion = 0
                    var maxY = -Float.MAX_VALUE
                    var index = 0
                    var minX = Float.MAX_VALUE
                    var minY = Float.MAX_VALUE
                    var maxX = -Float.MAX_VALUE
                    // Even positions are read as x and odd positions as y to find the bounding
                    // box; the relative gets advance the buffer's position, which the rewind
                    // afterwards returns to zero.
                    while (vertices.hasRemaining()) {
                        val value = vertices.get()
                        if (index % 2 == 0) {
                            minX = Math.min(minX, value)
                            maxX = Math.max(maxX, value)
                        } else {
                            maxY = Math.max(maxY, value)
                            minY = Math.min(minY, value)
                        }
                        index++
                    }
                    (vertices as Buffer).rewind()
                    // The rect is set so that top holds the largest y and bottom the smallest.
                    rect.set(minX, maxY, maxX, minY)
                    // Two texture values per vertex: a limit of 12 floats with 3 coordinates per
                    // vertex is 4 vertices, so 12 / 3 * 2 = 8.
                    val coordsCount = drawable.vertices.limit() / coordsPerVertex * 2
                    // The texture-coordinate buffer only grows; a larger existing buffer is reused
                    // with its limit cut to coordsCount.
                    if ((program.textureCoords as FloatBuffer).capacity() < coordsCount) {
                        program.textureCoords = BufferFactory.floatBuffer(coordsCount)
                    }
                    (program.textureCoords as FloatBuffer as Buffer).clear()
                    (program.textureCoords as FloatBuffer as Buffer).limit(coordsCount)
                    for (i in 0 until coordsCount) {
                        val isX = i % 2 == 0
                        val value = vertices.get(i)
                        val start = if (isX) rect.left else rect.bottom
                        // Maps each coordinate linearly onto 0..1 across the box: with x spanning
                        // -1 to 1, x = -1 gives 0, 0 gives 0.5 and 1 gives 1; y is measured from
                        // bottom to top the same way.
                        val normalized = (value - start) / ((if (isX) rect.right else rect.top) - start)
                        (program.textureCoords as FloatBuffer).put(normalized)
                    }
                }
                (program.textureCoords as FloatBuffer as Buffer).rewind()
                GLES20.glEnableVertexAttribArray(textureCoordsHandle.attribLocation)
                Egloo.check("glEnableVertexAttribArray")
                GLES20.glVertexAttribPointer(
                    textureCoordsHandle.attribLocation, 2, GLES20.GL_FLOAT, false, stride, program.textureCoords as FloatBuffer
                )
                Egloo.check("glVertexAttribPointer")
            }
            Egloo.check("glDrawArrays start")
            // The vertex count is limit / coordsPerVertex.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawable.vertices.limit() / drawable.coordsPerVertex)
            Egloo.check("glDrawArrays end")
            // The attributes enabled above are disabled again so they stay off for whatever draws
            // next.
            GLES20.glDisableVertexAttribArray((program.positionHandle as GlProgramLocation).attribLocation)
            val coordsHandle = program.textureCoordsHandle as GlProgramLocation?
            if (coordsHandle != null) {
                GLES20.glDisableVertexAttribArray(coordsHandle.attribLocation)
            }
            (program.texture as GlTexture?)?.unbind()
            Egloo.check("onPostDraw end")
            Unit
        }
        3 -> {
            val segmentId = arg as Int?
            val cache: ReplayCache? = (extra as io.sentry.android.replay.capture.d_2).i
            // A null cache skips the write; a null segment id is passed as the text null, since
            // toString on a nullable value yields that string.
            cache?.o("segment.id", segmentId.toString())
            Unit
        }
        4 -> {
            val replayType = arg as SentryReplayEvent.ReplayType?
            val cache: ReplayCache? = (extra as io.sentry.android.replay.capture.d_2).i
            // As above, a null replay type is passed as the text null, and a null cache skips the
            // call.
            cache?.o("replay.type", replayType.toString())
            Unit
        }
        else -> {
            val flushed = arg as Boolean?
            val cache: ReplayCache? = (extra as io.sentry.android.replay.capture.d_2).i
            // A null flag is passed as the text null; with no cache nothing is written.
            cache?.o("replay.flushed", flushed.toString())
            Unit
        }
    }
}
