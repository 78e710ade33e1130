/*
 * Produces a blurred, person-masked copy of a camera frame at one eighth of its size, for a
 * background-blur effect, using OpenGL ES 2.0. process sizes two shared offscreen buffers, then
 * calls renderBackgroundBlur to draw the frame into the primary buffer, where each pixel is a
 * four-tap average weighted by one minus the segmentation mask. It then calls applyGaussianBlur
 * twice, horizontally into the secondary buffer and vertically back into the primary one. Buffers
 * and shader programs are created lazily on first use and then reused, so every call needs the
 * same current GL context.
 */
package app.effects;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import kotlin.ranges.RangesKt;
import org.webrtc.GlShader;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.VideoFrame;

public final class BackgroundBlurRenderer {
  private static final int DOWNSCALE_FACTOR = 8;
  private static final float MIN_BLUR_RADIUS = 0.7f;

  private static final String GAUSSIAN_VERTEX_SHADER =
      "attribute vec4 in_pos;\n"
          + "attribute vec4 in_tc;\n"
          + "varying vec2 tc;\n"
          + "void main() {\n"
          + "  gl_Position = in_pos;\n"
          + "  tc = in_tc.xy;\n"
          + "}";

  /**
   * Nine-tap kernel along the direction of step; the weights add up to 0.2270 + 2 × (0.1945 +
   * 0.1216 + 0.0540 + 0.0162) = 0.9996, so brightness is almost unchanged.
   */
  private static final String GAUSSIAN_FRAGMENT_SHADER =
      "precision mediump float;\n"
          + "varying vec2 tc;\n"
          + "uniform sampler2D tex;\n"
          + "uniform vec2 step;\n"
          + "void main() {\n"
          + "  vec4 sum = texture2D(tex, tc) * 0.2270;\n"
          + "  sum += (texture2D(tex, tc + step) + texture2D(tex, tc - step)) * 0.1945;\n"
          + "  sum += (texture2D(tex, tc + step * 2.0) + texture2D(tex, tc - step * 2.0)) * 0.1216;\n"
          + "  sum += (texture2D(tex, tc + step * 3.0) + texture2D(tex, tc - step * 3.0)) * 0.0540;\n"
          + "  sum += (texture2D(tex, tc + step * 4.0) + texture2D(tex, tc - step * 4.0)) * 0.0162;\n"
          + "  gl_FragColor = sum;\n"
          + "}";

  /**
   * Averages four samples offset diagonally by spread and scales both colour and alpha by 1 -
   * person, read from the mask's red channel with y flipped; a pixel with person = 1 comes out as
   * transparent black.
   */
  private static final String COLOR_BLUR_FRAG_SHADER_OES =
      "#extension GL_OES_EGL_image_external : require\n"
          + "precision highp float;\n"
          + "uniform samplerExternalOES tex;\n"
          + "varying vec2 tc;\n"
          + "varying vec2 pos;\n"
          + "uniform sampler2D personTex;\n"
          + "uniform vec2 spread;\n"
          + "void main() {\n"
          + "  vec3 rgb = 0.25 * (texture2D(tex, tc + vec2(spread.x, spread.y)).rgb\n"
          + "    + texture2D(tex, tc + vec2(-spread.x, spread.y)).rgb\n"
          + "    + texture2D(tex, tc + vec2(spread.x, -spread.y)).rgb\n"
          + "    + texture2D(tex, tc - spread).rgb);\n"
          + "  float person = texture2D(personTex, vec2(pos.x, 1.0 - pos.y)).r;\n"
          + "  float weight = 1.0 - person;\n"
          + "  gl_FragColor = vec4(rgb * weight, weight);\n"
          + "}";

  /**
   * Same sampling and masking as the OES variant, but reads the frame through a regular 2D
   * sampler.
   */
  private static final String COLOR_BLUR_FRAG_SHADER =
      "precision highp float;\n"
          + "uniform sampler2D tex;\n"
          + "varying vec2 tc;\n"
          + "varying vec2 pos;\n"
          + "uniform sampler2D personTex;\n"
          + "uniform vec2 spread;\n"
          + "void main() {\n"
          + "  vec3 rgb = 0.25 * (texture2D(tex, tc + vec2(spread.x, spread.y)).rgb\n"
          + "    + texture2D(tex, tc + vec2(-spread.x, spread.y)).rgb\n"
          + "    + texture2D(tex, tc + vec2(spread.x, -spread.y)).rgb\n"
          + "    + texture2D(tex, tc - spread).rgb);\n"
          + "  float person = texture2D(personTex, vec2(pos.x, 1.0 - pos.y)).r;\n"
          + "  float weight = 1.0 - person;\n"
          + "  gl_FragColor = vec4(rgb * weight, weight);\n"
          + "}";

  /**
   * Ping-pong targets of equal size: the primary buffer holds the masked frame and, after both
   * passes, the final result; the secondary one holds the horizontal pass.
   */
  public GlTextureFrameBuffer primaryBuffer = null;
  public GlTextureFrameBuffer secondaryBuffer = null;

  public GlShader regularShader = null;
  public GlShader oesShader = null;
  public GlShader blurShader = null;

  public BackgroundBlurRenderer() {
  }

  /**
   * Returns the id of the primary buffer's texture, which is overwritten on the next call.
   * Example: a 1280×720 frame gives 160×90 buffers; effectStrength 1 gives radius 1.75, so the
   * horizontal step is 1.75 / 160 ≈ 0.0109 and the outer taps reach about 7 texels.
   */
  public int process(final VideoFrame.TextureBuffer frame, final float[] originalMatrix,
                     final int segmentationTextureId, final float effectStrength) {
    // The floor of 1 keeps buffers valid and avoids dividing by zero in the step sizes for frames
    // smaller than 8 pixels.
    final int width = Math.max(frame.getWidth() / DOWNSCALE_FACTOR, 1);
    final int height = Math.max(frame.getHeight() / DOWNSCALE_FACTOR, 1);

    if (null == primaryBuffer) {
      primaryBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    }
    if (null == secondaryBuffer) {
      secondaryBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    }

    primaryBuffer.setSize(width, height);
    secondaryBuffer.setSize(width, height);

    // Clamping keeps the radius between 0.7 and 1.75 texels per tap, whatever strength is passed.
    final float clampedStrength = RangesKt.coerceIn(effectStrength, 0f, 1f);
    final float radius = clampedStrength * 1.05f + MIN_BLUR_RADIUS;
    final float stepX = radius;
    final float stepY = radius;

    try {
      // Both passes use this viewport, since applyGaussianBlur does not set one.
      GLES20.glViewport(0, 0, width, height);
      renderBackgroundBlur(frame, originalMatrix, segmentationTextureId, primaryBuffer);

      // Separable blur: horizontal pass, then vertical pass back into the primary buffer
      applyGaussianBlur(primaryBuffer.getTextureId(), secondaryBuffer, stepX / width, 0);
      // The vertical pass must read the secondary buffer, because a texture cannot be sampled
      // while it is the render target.
      applyGaussianBlur(secondaryBuffer.getTextureId(), primaryBuffer, 0, stepY / height);
    } finally {
      // Restores the default framebuffer even when a pass throws, so later drawing does not land
      // in an offscreen buffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    return primaryBuffer.getTextureId();
  }

  /**
   * Chooses the shader and texture target from the frame type: OES frames need the external
   * sampler, others use GL_TEXTURE_2D. The frame goes on unit 0 and the mask on unit 1.
   */
  public void renderBackgroundBlur(VideoFrame.TextureBuffer frame,
                                   final float[] originalMatrix,
                                   final int segmentationTextureId,
                                   final GlTextureFrameBuffer frameBuffer) {
    final boolean oes = frame.getType() == VideoFrame.TextureBuffer.Type.OES;
    final GlShader shader = oes ? getOesShader() : getRegularShader();
    final int texTarget = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
    shader.useProgram();

    shader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
    shader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);
    GLES20.glUniformMatrix4fv(shader.getUniformLocation("tex_mat"), 1, false, originalMatrix, 0);
    // The spread is a quarter of one output texel, so the four diagonal samples stay near the
    // centre of the area that each output pixel covers.
    GLES20.glUniform2f(shader.getUniformLocation("spread"),
        0.25f / Math.max(frameBuffer.getWidth(), 1),
        0.25f / Math.max(frameBuffer.getHeight(), 1));

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(texTarget, frame.getTextureId());
    GLES20.glUniform1i(shader.getUniformLocation("tex"), 0);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, segmentationTextureId);
    GLES20.glUniform1i(shader.getUniformLocation("personTex"), 1);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    // Unit 1 is still active here, so this unbinds the mask; the frame is then unbound on unit 0,
    // which stays active.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(texTarget, 0);
  }

  /**
   * Draws inputTexture into outputFrameBuffer with the nine-tap kernel. stepX and stepY are in
   * texture coordinates, and one of them is zero for a one-dimensional pass.
   */
  public void applyGaussianBlur(
      final int inputTexture,
      final GlTextureFrameBuffer outputFrameBuffer,
      final float stepX,
      final float stepY) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer.getFrameBufferId());

    final GlShader shader = getBlurShader();
    shader.useProgram();

    shader.setVertexAttribArray("in_pos", 2, RenderState.QUAD_VERTICES);
    shader.setVertexAttribArray("in_tc", 2, RenderState.QUAD_TEX_COORDS);

    GLES20.glUniform2f(shader.getUniformLocation("step"), stepX, stepY);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
    GLES20.glUniform1i(shader.getUniformLocation("tex"), 0);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }

  /**
   * Each getter compiles its program once and then returns the cached one.
   */
  private GlShader getRegularShader() {
    if (null == regularShader) {
      regularShader = new GlShader(RenderState.VERTEX_SHADER, COLOR_BLUR_FRAG_SHADER);
    }
    return regularShader;
  }

  private GlShader getOesShader() {
    if (null == oesShader) {
      oesShader = new GlShader(RenderState.VERTEX_SHADER, COLOR_BLUR_FRAG_SHADER_OES);
    }
    return oesShader;
  }

  private GlShader getBlurShader() {
    if (null == blurShader) {
      blurShader = new GlShader(GAUSSIAN_VERTEX_SHADER, GAUSSIAN_FRAGMENT_SHADER);
    }
    return blurShader;
  }
}
