/*
 * Builds beauty-effect textures from one video frame with OpenGL ES 2.0. applyRetouch copies the
 * frame into an RGBA buffer at 1/divisor scale. When retouch parameters are given, it closes that
 * copy at quarter scale with a brightest-then-darkest 3x3 pick and blurs the result under a mask
 * at eighth scale. Unless smoothing is turned off, it then runs an edge-preserving blur
 * horizontally and then vertically. Each pass draws a quad into a framebuffer under a scissor from
 * setScissor, with shaders and buffers created on first use and kept in fields, so calls need the
 * current GL context and each call overwrites the textures returned by the previous one.
 */
package app.effects;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.render.BeautyTextures;

import org.webrtc.GlShader;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.VideoFrame;

/**
 * Beauty-effect rendering: copies a video frame into an RGBA target, optionally builds a closed
 * (dilated then eroded) and mask-blurred copy at reduced scale, and runs a separable
 * edge-preserving smoothing over the frame, with mark retouching when parameters are given.
 */
public final class FaceRetouchFilter {

    /**
     * Edge-preserving blur along one axis. It makes four taps on each side at 1 to 4 times step,
     * and each tap's weight is its spatial factor times exp(-|colour difference|² * RANGE). For
     * example, a tap 0.08 away in RGB gets exp(-0.0064 * 78.125) = exp(-0.5) ≈ 0.61 of its spatial
     * factor, while one 0.2 away gets exp(-3.125) ≈ 0.04. Edges are therefore barely averaged
     * across. The centre weight is 1, and dividing by total keeps flat areas unchanged. Output
     * alpha is forced to 1.
     */
    public static final String BLUR_SOURCE = "precision mediump float;\n" +
            "varying vec2 tc;\n" +
            "uniform sampler2D tex;\n" +
            "uniform vec2 step;\n" +
            "const float RANGE = 78.125; // 1 / (2 * 0.08^2)\n" +
            // FILL is defined only by the retouch pass.
            "#ifdef FILL\n" +
            "uniform sampler2D closedTex;\n" +
            "uniform float retouch;\n" +
            "uniform vec4 lowerLine;\n" + // xy point, zw up unit
            "uniform float lowerRamp;\n" + // falloff distance below the line
            "uniform float aspect;\n" +
            "vec3 at(vec2 uv) {\n" +
            "  vec3 c = texture2D(tex, uv).rgb;\n" +
            "  vec3 k = texture2D(closedTex, uv).rgb;\n" +
            "  vec3 l = vec3(0.2126, 0.7152, 0.0722);\n" +
            "  float zone = faceZone(vec2(uv.x * aspect, 1.0 - uv.y), lowerLine, lowerRamp);\n" +
            "  return mix(c, k, markWeight(dot(k, l), dot(c, l), retouch, zone));\n" +
            "}\n" +
            "#else\n" +
            "vec3 at(vec2 uv) { return texture2D(tex, uv).rgb; }\n" +
            "#endif\n" +
            "void main() {\n" +
            "  vec3 centre = at(tc);\n" +
            "  vec3 sum = centre;\n" +
            "  float total = 1.0;\n" +
            "  float spatial[4];\n" +
            "  spatial[0] = 0.8825; spatial[1] = 0.6065; spatial[2] = 0.3247; spatial[3] = 0.1353;\n" +
            "  for (int i = 0; i < 4; i++) {\n" +
            "    vec2 offset = step * float(i + 1);\n" +
            "    vec3 a = at(tc + offset);\n" +
            "    vec3 b = at(tc - offset);\n" +
            "    vec3 da = a - centre;\n" +
            "    vec3 db = b - centre;\n" +
            "    float wa = spatial[i] * exp(-dot(da, da) * RANGE);\n" +
            "    float wb = spatial[i] * exp(-dot(db, db) * RANGE);\n" +
            "    sum += a * wa + b * wb;\n" +
            "    total += wa + wb;\n" +
            "  }\n" +
            "  gl_FragColor = vec4(sum / total, 1.0);\n" +
            "}";

    // The blur shader with FILL defined and the mark and face-zone helpers it needs.
    public static final String RETOUCH_SOURCE = "precision mediump float;\n" +
            "#define FILL\n" +
            "const float MARK_LO = 0.03;\n" +
            "const float MARK_HI = 0.07;\n" +
            "const float DETAIL_CAP = 0.04;\n" +
            "const float TONE_EVEN = 0.6;\n" +
            "const float TONE_LUMA_SHARE = 0.4;\n" +
            "const float LOWER_FACE_MARKS = 0.4;\n" +
            "float markWeight(float lumaClosed, float luma, float retouch, float zone) {\n" +
            "  return smoothstep(MARK_LO, MARK_HI, lumaClosed - luma) * retouch * zone;\n" +
            "}\n" +
            "// a and line.xy in aspect space; line.zw the face's up; ramp > 0.\n" +
            "float faceZone(vec2 a, vec4 line, float ramp) {\n" +
            "  float below = -dot(a - line.xy, line.zw);\n" +
            "  return mix(1.0, LOWER_FACE_MARKS, smoothstep(0.0, ramp, below));\n" +
            "}\n" +
            "vec3 toneEven(vec3 dev, float k) {\n" +
            "  float luma = dot(dev, vec3(0.2126, 0.7152, 0.0722));\n" +
            "  return (dev - luma) * (1.0 - TONE_EVEN * k) + luma * (1.0 - TONE_EVEN * TONE_LUMA_SHARE * k);\n" +
            "}\n" +
            "varying vec2 tc;\n" +
            "uniform sampler2D tex;\n" +
            "uniform vec2 step;\n" +
            "const float RANGE = 78.125; // 1 / (2 * 0.08^2)\n" +
            "#ifdef FILL\n" +
            "uniform sampler2D closedTex;\n" +
            "uniform float retouch;\n" +
            "uniform vec4 lowerLine;\n" +
            "uniform float lowerRamp;\n" +
            "uniform float aspect;\n" +
            "vec3 at(vec2 uv) {\n" +
            "  vec3 c = texture2D(tex, uv).rgb;\n" +
            "  vec3 k = texture2D(closedTex, uv).rgb;\n" +
            "  vec3 l = vec3(0.2126, 0.7152, 0.0722);\n" +
            "  float zone = faceZone(vec2(uv.x * aspect, 1.0 - uv.y), lowerLine, lowerRamp);\n" +
            "  return mix(c, k, markWeight(dot(k, l), dot(c, l), retouch, zone));\n" +
            "}\n" +
            "#else\n" +
            "vec3 at(vec2 uv) { return texture2D(tex, uv).rgb; }\n" +
            "#endif\n" +
            "void main() {\n" +
            "  vec3 centre = at(tc);\n" +
            "  vec3 sum = centre;\n" +
            "  float total = 1.0;\n" +
            "  float spatial[4];\n" +
            "  spatial[0] = 0.8825; spatial[1] = 0.6065; spatial[2] = 0.3247; spatial[3] = 0.1353;\n" +
            "  for (int i = 0; i < 4; i++) {\n" +
            "    vec2 offset = step * float(i + 1);\n" +
            "    vec3 a = at(tc + offset);\n" +
            "    vec3 b = at(tc - offset);\n" +
            "    vec3 da = a - centre;\n" +
            "    vec3 db = b - centre;\n" +
            "    float wa = spatial[i] * exp(-dot(da, da) * RANGE);\n" +
            "    float wb = spatial[i] * exp(-dot(db, db) * RANGE);\n" +
            "    sum += a * wa + b * wb;\n" +
            "    total += wa + wb;\n" +
            "  }\n" +
            "  gl_FragColor = vec4(sum / total, 1.0);\n" +
            "}";

    // 3x3 brightest or darkest luma pick, used for the closing.
    public static final String EXTREME_SOURCE = "precision mediump float;\n" +
            "varying vec2 tc;\n" +
            "uniform sampler2D tex;\n" +
            "uniform vec2 texel;\n" +
            "uniform float pickMax;\n" + // > 0.5: brightest, else darkest
            "void main() {\n" +
            "  vec3 l = vec3(0.2126, 0.7152, 0.0722);\n" +
            "  vec3 best = texture2D(tex, tc).rgb;\n" +
            "  float bl = dot(best, l);\n" +
            "  for (int y = -1; y <= 1; y++) {\n" +
            "    for (int x = -1; x <= 1; x++) {\n" +
            "      vec3 c = texture2D(tex, tc + texel * vec2(float(x), float(y))).rgb;\n" +
            "      float cl = dot(c, l);\n" +
            "      if (pickMax > 0.5 ? cl > bl : cl < bl) {\n" +
            "        best = c;\n" +
            "        bl = cl;\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "  gl_FragColor = vec4(best, 1.0);\n" +
            "}";

    /**
     * Plain separable blur with fixed weights, so total is always 1 + 2 * (0.8825 + 0.6065 +
     * 0.3247 + 0.1353) = 4.898. With premultiply set, it blurs colour times mask.r and puts the
     * blurred mask in alpha. Without it, it blurs the stored RGBA as is, so the second stage keeps
     * colour and mask weight together.
     */
    public static final String MASKED_BLUR_SOURCE = "precision mediump float;\n" +
            "varying vec2 tc;\n" +
            "uniform sampler2D tex;\n" +
            "uniform sampler2D mask;\n" +
            "uniform vec2 step;\n" +
            "uniform float premultiply;\n" + // > 0.5: weight tex by mask.r (first stage)
            "vec4 at(vec2 uv) {\n" +
            "  if (premultiply > 0.5) {\n" +
            "    float m = texture2D(mask, uv).r;\n" +
            "    return vec4(texture2D(tex, uv).rgb * m, m);\n" +
            "  }\n" +
            "  return texture2D(tex, uv);\n" +
            "}\n" +
            "void main() {\n" +
            "  float spatial[4];\n" +
            "  spatial[0] = 0.8825; spatial[1] = 0.6065; spatial[2] = 0.3247; spatial[3] = 0.1353;\n" +
            "  vec4 sum = at(tc);\n" +
            "  float total = 1.0;\n" +
            "  for (int i = 0; i < 4; i++) {\n" +
            "    vec2 offset = step * float(i + 1);\n" +
            "    sum += spatial[i] * (at(tc + offset) + at(tc - offset));\n" +
            "    total += 2.0 * spatial[i];\n" +
            "  }\n" +
            "  gl_FragColor = sum / total;\n" +
            "}";

    // Scissors to the crop rectangle computed from the render size, padding and matrix.
    public static void setScissor(int renderWidth, int renderHeight, int paddingX, int paddingY,
                                  float[] texMatrix) {
        // The crop array holds x, y, width and height in the order glScissor takes them.
        int[] crop = LandmarkMath.computeCropRect(renderWidth, renderHeight, paddingX, paddingY, texMatrix);
        GLES20.glScissor(crop[0], crop[1], crop[2], crop[3]);
    }

    /**
     * Shaders are null until the pass that uses them first runs, and are then reused for every
     * later frame.
     */
    public GlShader oesShader;
    public GlShader plainShader;
    public GlShader blurShader;
    public GlShader retouchShader;
    public GlShader extremeShader;
    public GlShader maskedBlurShader;
    /**
     * Input, blur and output are sized to the frame divided by divisor, and are resized on every
     * applyRetouch call.
     */
    public GlTextureFrameBuffer inputBuffer;
    public GlTextureFrameBuffer blurBuffer;
    public GlTextureFrameBuffer outputBuffer;
    /**
     * Used only when retouch parameters are given: quarter buffers hold the dilated and then
     * closed image, eighth buffers hold the two masked-blur stages.
     */
    public GlTextureFrameBuffer quarterBuffer;
    public GlTextureFrameBuffer quarterBlurBuffer;
    public GlTextureFrameBuffer eighthBuffer;
    public GlTextureFrameBuffer eighthBlurBuffer;

    /**
     * Draws BLUR_SOURCE from srcTex into dst. A step with one zero component gives a purely
     * horizontal or purely vertical pass. The caller sets the viewport and scissor.
     */
    public final void blurPass(int srcTex, GlTextureFrameBuffer dst, float stepX, float stepY) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.getFrameBufferId());
        // The framebuffer is bound before the shader is built; compiling needs the GL context but
        // not a particular framebuffer.
        if (blurShader == null) {
            blurShader = new GlShader("attribute vec4 in_pos;\n"
                    + "attribute vec4 in_tc;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = in_pos;\n"
                    + "  tc = in_tc.xy;\n"
                    + "}", BLUR_SOURCE);
        }
        blurShader.useProgram();
        blurShader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
        blurShader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);
        // The step is in texture coordinates, so one texel of a w-wide target is 1/w.
        GLES20.glUniform2f(blurShader.getUniformLocation("step"), stepX, stepY);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
        GLES20.glUniform1i(blurShader.getUniformLocation("tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Horizontal edge-preserving pass that first replaces dark marks with the closed image.
     * closedTex can be smaller than origTex, because both are sampled at the same normalised uv.
     */
    public final void retouchPass(int origTex, int closedTex, RetouchParams retouch,
                                  GlTextureFrameBuffer dst, float stepX) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.getFrameBufferId());
        if (retouchShader == null) {
            retouchShader = new GlShader("attribute vec4 in_pos;\n"
                    + "attribute vec4 in_tc;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = in_pos;\n"
                    + "  tc = in_tc.xy;\n"
                    + "}", RETOUCH_SOURCE);
        }
        retouchShader.useProgram();
        retouchShader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
        retouchShader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);
        // Only a horizontal step is set, so the vertical half must be a separate blurPass.
        GLES20.glUniform2f(retouchShader.getUniformLocation("step"), stepX, 0f);
        GLES20.glUniform1f(retouchShader.getUniformLocation("retouch"), retouch.strength);
        // Elements 0 and 1 are a point, 2 and 3 the face's up unit vector, both in aspect space as
        // the shader's at() builds it (x times aspect, y flipped). Element 4 is the ramp, so the
        // array needs at least five entries.
        float[] l = retouch.lowerLine;
        GLES20.glUniform4f(retouchShader.getUniformLocation("lowerLine"), l[0], l[1], l[2], l[3]);
        // GLSL leaves smoothstep undefined when the lower edge is not below the upper one.
        // faceZone uses smoothstep(0, ramp), so a zero or negative ramp is lifted to 0.0001.
        GLES20.glUniform1f(retouchShader.getUniformLocation("lowerRamp"), Math.max(l[4], 0.0001f));
        GLES20.glUniform1f(retouchShader.getUniformLocation("aspect"), retouch.aspect);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, origTex);
        GLES20.glUniform1i(retouchShader.getUniformLocation("tex"), 0);
        // Unit 1 carries the closed image next to the original on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, closedTex);
        GLES20.glUniform1i(retouchShader.getUniformLocation("closedTex"), 1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Unit 1 is unbound and unit 0 made active again, so later passes that bind on unit 0 do
        // not leave the closed texture attached elsewhere.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Writes, for each pixel, the whole RGB of the neighbour with the highest (pickMax) or lowest
     * luma in its 3x3 block. Ties keep the earlier pick, because the comparison is strict. Running
     * max then min is a closing, which fills dark spots smaller than the block with surrounding
     * brighter colour.
     */
    public final void extremePass(int srcTex, GlTextureFrameBuffer dst, float stepX, float stepY,
                                  boolean pickMax) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.getFrameBufferId());
        if (extremeShader == null) {
            extremeShader = new GlShader("attribute vec4 in_pos;\n"
                    + "attribute vec4 in_tc;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = in_pos;\n"
                    + "  tc = in_tc.xy;\n"
                    + "}", EXTREME_SOURCE);
        }
        extremeShader.useProgram();
        extremeShader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
        extremeShader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);
        GLES20.glUniform2f(extremeShader.getUniformLocation("texel"), stepX, stepY);
        // The flag goes to the shader as a float, which tests it against 0.5.
        GLES20.glUniform1f(extremeShader.getUniformLocation("pickMax"), pickMax ? 1f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
        GLES20.glUniform1i(extremeShader.getUniformLocation("tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // Copies the frame's RGB into dst with opaque alpha.
    public final void copyFrame(VideoFrame.TextureBuffer src, float[] texMatrix, GlTextureFrameBuffer dst) {
        // OES external textures need samplerExternalOES and their own bind target, so each texture
        // type gets its own cached shader.
        boolean oes = src.getType() == VideoFrame.TextureBuffer.Type.OES;
        GlShader shader;
        if (oes) {
            if (oesShader == null) {
                oesShader = new GlShader(RenderState.VERTEX_SHADER,
                        "#extension GL_OES_EGL_image_external : require\n"
                                + "precision highp float;\n"
                                + "uniform samplerExternalOES tex;\n"
                                + "varying vec2 tc;\n"
                                + "void main() {\n"
                                + "  gl_FragColor = vec4(texture2D(tex, tc).rgb, 1.0);\n"
                                + "}");
            }
            shader = oesShader;
        } else {
            if (plainShader == null) {
                plainShader = new GlShader(RenderState.VERTEX_SHADER,
                        "precision highp float;\n"
                                + "uniform sampler2D tex;\n"
                                + "varying vec2 tc;\n"
                                + "void main() {\n"
                                + "  gl_FragColor = vec4(texture2D(tex, tc).rgb, 1.0);\n"
                                + "}");
            }
            shader = plainShader;
        }
        // The target must match the sampler type, and is unbound with the same target after the
        // draw.
        int target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // No viewport is set here; the draw fills whatever viewport the caller set, which
        // applyRetouch sets to the w×h buffer size first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.getFrameBufferId());
        shader.useProgram();
        shader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
        shader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);
        // The frame's texture matrix is uploaded as tex_mat for the vertex shader to transform the
        // texture coordinates.
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("tex_mat"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, src.getTextureId());
        GLES20.glUniform1i(shader.getUniformLocation("tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(target, 0);
    }

    /**
     * Runs one axis of MASKED_BLUR_SOURCE. maskTex is read only when premultiply is true.
     */
    public final void maskedBlurPass(int srcTex, int maskTex, GlTextureFrameBuffer dst,
                                     float stepX, float stepY, boolean premultiply) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.getFrameBufferId());
        if (maskedBlurShader == null) {
            maskedBlurShader = new GlShader("attribute vec4 in_pos;\n"
                    + "attribute vec4 in_tc;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = in_pos;\n"
                    + "  tc = in_tc.xy;\n"
                    + "}", MASKED_BLUR_SOURCE);
        }
        maskedBlurShader.useProgram();
        maskedBlurShader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
        maskedBlurShader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);
        GLES20.glUniform2f(maskedBlurShader.getUniformLocation("step"), stepX, stepY);
        // As with pickMax, the boolean becomes 1 or 0 and is compared with 0.5 in the shader.
        GLES20.glUniform1f(maskedBlurShader.getUniformLocation("premultiply"), premultiply ? 1f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
        GLES20.glUniform1i(maskedBlurShader.getUniformLocation("tex"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTex);
        GLES20.glUniform1i(maskedBlurShader.getUniformLocation("mask"), 1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Returns texture ids of this object's buffers. divisor must be at least 1, since integer
     * division by zero throws. snapshot is the matrix every setScissor call receives.
     */
    public final BeautyTextures applyRetouch(VideoFrame.TextureBuffer src, float[] texMatrix,
                                             float[] snapshot, int divisor,
                                             RetouchParams retouch) {
        // Integer division rounds down, and the max keeps at least one pixel. For example,
        // 1280×720 with divisor 2 gives 640×360.
        int w = Math.max(src.getWidth() / divisor, 1);
        int h = Math.max(src.getHeight() / divisor, 1);
        // Tap spacing in pixels of the downscaled image: divisor 1 gives 3, divisor 2 gives 1.5.
        // The taps then span the same distance in full-frame pixels.
        float stepX = 3f / divisor;

        if (inputBuffer == null) {
            inputBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        }
        if (blurBuffer == null) {
            blurBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        }
        if (outputBuffer == null) {
            outputBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        }
        inputBuffer.setSize(w, h);
        blurBuffer.setSize(w, h);
        outputBuffer.setSize(w, h);

        // Farthest tap reach in pixels, four steps out, rounded up. Divisor 2 gives ceil(6) = 6,
        // and divisor 3 gives 4.
        int r0 = (int) (float) Math.ceil(4 * stepX);
        // Smoothing runs unless retouch parameters turn it off.
        boolean smooth = retouch != null ? retouch.smoothEnabled : true;

        // These stay 0 when retouch is null, and are returned like that.
        int closedTex = 0;
        int reclosedTex = 0;
        try {
            GLES20.glViewport(0, 0, w, h);
            // The scissor stays on across every pass and is turned off in finally.
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

            // With retouch, the copy is padded to at least 48/divisor + 1. The quarter-scale
            // paddings of 12 cover 12 × 4 = 48 full-frame pixels, which is 48/divisor pixels of
            // the w×h copy. With divisor 2 this gives max(8, 25) = 25, and without retouch 8.
            int hr = retouch != null ? Math.max(r0 + 2, 48 / divisor + 1) : r0 + 2;
            setScissor(w, h, hr, hr, snapshot);

            // Every later pass reads this copy, so it runs first.
            copyFrame(src, texMatrix, inputBuffer);

            if (retouch != null) {
                // Closing at quarter scale: brightest-neighbour pass, then darkest-neighbour pass.
                int qw = Math.max(src.getWidth() / 4, 1);
                // Quarter size comes from the source frame, not from w and h, so it does not
                // depend on divisor: 1280×720 gives 320×180.
                int qh = Math.max(src.getHeight() / 4, 1);
                if (quarterBuffer == null) quarterBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                if (quarterBlurBuffer == null) quarterBlurBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                quarterBuffer.setSize(qw, qh);
                quarterBlurBuffer.setSize(qw, qh);
                GLES20.glViewport(0, 0, qw, qh);
                // The first pass gets padding one larger than the second, because the 3x3 darkest
                // pick reads one texel around each pixel it writes from the first pass's output.
                setScissor(qw, qh, 12, 12, snapshot);
                // Offsets are one quarter-scale texel, even though the source is the w×h copy.
                extremePass(inputBuffer.getTextureId(), quarterBuffer,
                        1f / qw, 1f / qh, true);
                setScissor(qw, qh, 11, 11, snapshot);
                extremePass(quarterBuffer.getTextureId(), quarterBlurBuffer,
                        1f / qw, 1f / qh, false);
                // Masked blur of the closed image at eighth scale, horizontal then vertical.
                int ew = Math.max(src.getWidth() / 8, 1);
                // Eighth size likewise comes from the source frame: 1280×720 gives 160×90.
                int eh = Math.max(src.getHeight() / 8, 1);
                if (eighthBuffer == null) eighthBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                if (eighthBlurBuffer == null) eighthBlurBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                eighthBuffer.setSize(ew, eh);
                eighthBlurBuffer.setSize(ew, eh);
                GLES20.glViewport(0, 0, ew, eh);
                // The horizontal stage is padded 6 in y, because the vertical stage after it reads
                // up to four texels above and below.
                setScissor(ew, eh, 1, 6, snapshot);
                // The first stage weights the closed image by the retouch mask while blurring
                // horizontally.
                maskedBlurPass(quarterBlurBuffer.getTextureId(), retouch.maskTexture, eighthBuffer,
                        1f / ew, 0f, true);
                setScissor(ew, eh, 1, 1, snapshot);
                // The second stage blurs the premultiplied result vertically. Its mask is not
                // read, so texture 0 is bound there.
                maskedBlurPass(eighthBuffer.getTextureId(), 0, eighthBlurBuffer,
                        0f, 1f / eh, false);
                // closedTex is the quarter-scale closing. reclosedTex is the eighth-scale masked
                // blur and is only returned, not used in this method.
                closedTex = quarterBlurBuffer.getTextureId();
                reclosedTex = eighthBlurBuffer.getTextureId();
                GLES20.glViewport(0, 0, w, h);
            }

            // When smoothing is off, outputBuffer is left unchanged and the returned smoothed
            // texture is 0.
            if (smooth) {
                // Padding in y for the horizontal pass is the tap reach plus 2, since the vertical
                // pass then reads up to r0 pixels above and below each output pixel.
                int r = r0 + 2;
                setScissor(w, h, 1, r, snapshot);
                // Horizontal pass (retouching when parameters are given), then vertical pass.
                if (retouch != null) {
                    // The retouch variant takes the closed image. Its step is stepX pixels
                    // expressed in texture units of the w-wide buffer.
                    retouchPass(inputBuffer.getTextureId(), closedTex, retouch, blurBuffer, stepX / w);
                } else {
                    // Without retouch parameters, the horizontal pass is a plain edge-preserving
                    // blur of the copy.
                    blurPass(inputBuffer.getTextureId(), blurBuffer, stepX / w, 0f);
                }
                setScissor(w, h, 1, 1, snapshot);
                // The vertical pass reads the horizontal result and uses the same pixel spacing,
                // divided by the height.
                blurPass(blurBuffer.getTextureId(), outputBuffer, 0f, stepX / h);
            }
        } finally {
            // Runs even if a pass throws, such as when a shader fails to compile, so scissoring
            // and the framebuffer binding do not leak into later rendering.
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // The input copy is always returned. The other three ids are 0 when their stage did not
        // run.
        return new BeautyTextures(
                inputBuffer.getTextureId(),
                smooth ? outputBuffer.getTextureId() : 0,
                closedTex,
                reclosedTex
        );
    }

}
