/*
 * Tests landmark geometry and two GL effect passes under Robolectric, with GLES20 replaced by a
 * shadow that logs framebuffer binds, viewports, scissors, two-float uniforms and texture deletes
 * into one static list. The geometry tests build landmarks by hand, either a 468-point live mesh
 * or a small seven-region face, and check counts, centroids, mask meshes, crop rectangles,
 * rotations and mask rasterising against worked numbers. The GL tests run FaceRetouchFilter and
 * BackgroundBlurRenderer on proxy texture buffers and compare the logged sequence, which shows the
 * pass order, the scaled viewports and the scissor padding. The log is shared static state, so it
 * is cleared before each test and between the phases of a test.
 */
package app.effects;

import static org.junit.Assert.*;

import android.opengl.GLES20;
import app.render.BeautyTextures;
import app.replay.RenderPassBundle;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrame.TextureBuffer.Type;

/** LandmarkMath and FaceLandmarks on landmarks made here; the retouch and background-blur passes on a texture frame. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LandmarkMathTest.GlCalls.class)
public class LandmarkMathTest {
    /** Records the GL calls that show which pass draws where, and with which parameters. */
    @Implements(GLES20.class)
    public static class GlCalls extends ShadowGLES20 {
        /**
         * Static because the shadow methods are static; it outlives each test, so clearCalls
         * empties it before every test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            calls.add("fb " + framebuffer);
        }

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            calls.add("viewport " + width + "x" + height);
        }

        @Implementation
        protected static void glScissor(int x, int y, int width, int height) {
            calls.add("scissor " + x + " " + y + " " + width + " " + height);
        }

        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            calls.add("u2 " + x + " " + y);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            // Only the n ids starting at offset are logged, so a release shows exactly which
            // textures it deleted and in what order.
            calls.add("delete " + Arrays.toString(Arrays.copyOfRange(textures, offset, offset + n)));
        }
    }

    @Before
    public void clearCalls() {
        GlCalls.calls.clear();
    }

    /**
     * Keeps the log's order while filtering by prefix; for example, "fb" leaves only the
     * framebuffer binds.
     */
    private static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : GlCalls.calls) {
            if (call.startsWith(prefix)) found.add(call);
        }
        return found;
    }

    /** The framebuffer binds of passes drawing into the buffers, in order, then the default one. */
    private static List<String> binds(GlTextureFrameBuffer... buffers) {
        List<String> binds = new ArrayList<>();
        for (GlTextureFrameBuffer buffer : buffers) binds.add("fb " + buffer.getFrameBufferId());
        binds.add("fb 0");
        return binds;
    }

    /** A face whose eyes (y 0.6) sit above the nose and the lips (y 0.3), inside a square oval. */
    private static FaceLandmarks face() {
        // The first eye's centre is (0.65, 0.61667) and the second's is (0.35, 0.61667), 0.3
        // apart; the mask and nose-anchor offsets below are fractions of that distance.
        float[] points = {
            0.2f, 0.2f, 0.8f, 0.2f, 0.8f, 0.9f, 0.2f, 0.9f,
            0.6f, 0.6f, 0.7f, 0.6f, 0.65f, 0.65f,
            0.3f, 0.6f, 0.4f, 0.6f, 0.35f, 0.65f,
            0.6f, 0.7f, 0.7f, 0.7f,
            0.3f, 0.7f, 0.4f, 0.7f,
            0.4f, 0.3f, 0.6f, 0.3f, 0.5f, 0.35f,
            0.5f, 0.5f, 0.5f, 0.42f};
        // The counts 4 + 3 + 3 + 2 + 2 + 3 + 2 cover all 19 points, which is 38 floats; the last
        // two arguments stay null.
        return new FaceLandmarks(points, new int[]{4, 3, 3, 2, 2, 3, 2}, null, null);
    }

    private static VideoFrame.TextureBuffer texture(int width, int height, Type type) {
        // Any method other than getType, getWidth and getHeight answers the Integer 3, so only
        // int-returning calls, such as a texture id, may be made on the proxy.
        return (VideoFrame.TextureBuffer) Proxy.newProxyInstance(LandmarkMathTest.class.getClassLoader(), new Class<?>[]{VideoFrame.TextureBuffer.class},
            (proxy, method, args) -> method.getName().equals("getType") ? type
                : method.getName().equals("getWidth") ? width : method.getName().equals("getHeight") ? height : 3);
    }

    @Test
    public void liveFaceMeshReducesToSevenRegions() {
        // The 936 floats are 468 x,y pairs, and each point's x is its index / 1000, so the asserts
        // below can read which landmark fromLive picked from the x alone.
        float[] mesh = new float[936];
        for (int i = 0; i < 468; i++) {
            mesh[2 * i] = i / 1000f;
            mesh[2 * i + 1] = 1 - i / 1000f;
        }
        FaceLandmarks face = LandmarkMath.fromLive(mesh);
        // The seven regions hold 36 + 16 + 16 + 5 + 5 + 20 + 10 = 108 points in total.
        assertArrayEquals(new int[]{36, 16, 16, 5, 5, 20, 10}, face.regionCounts);
        // The oval starts at landmark 10; each brow point is the middle of an upper and a lower landmark (276, 300).
        assertEquals(0.010f, face.points[0], 1e-6f);
        // Point 68 is the first one after the 36 oval points and the two 16-point eyes; (0.276 +
        // 0.300) / 2 = 0.288.
        assertEquals(0.288f, face.points[2 * 68], 1e-6f);
        // 98 is 36 + 16 + 16 + 5 + 5 + 20, the points that come before the nose region.
        assertEquals(98, face.countPointsUpTo(FaceRegion.NOSE));
        Pair<Float, Float> nose = LandmarkMath.regionCentroid(face, FaceRegion.NOSE);
        // The nose's ten x values average 0.1538, which is a mean landmark index of 153.8.
        assertEquals(0.1538f, nose.getFirst(), 1e-5f);

        // 935 floats is one short of 468 pairs. The counts must have seven entries and must sum to
        // the point count: six floats are three points, but the last counts add up to two.
        assertThrows(IllegalArgumentException.class, () -> LandmarkMath.fromLive(new float[935]));
        assertThrows(IllegalArgumentException.class, () -> new FaceLandmarks(new float[4], new int[]{1, 1}, null, null));
        assertThrows(IllegalArgumentException.class, () -> new FaceLandmarks(new float[6], new int[]{1, 1, 0, 0, 0, 0, 0}, null, null));
    }

    @Test
    public void maskMeshAndNoseAnchorFollowTheRegions() {
        FaceLandmarks face = face();
        // Aspect 1 leaves the x distances unscaled, so the eye distance stays 0.3.
        float[] mesh = LandmarkMath.buildFaceMesh(face, 1f);
        // Fans of 4 + 3 * 5 points, 3 vertices of 6 floats each, and two brow bands; the 2-point nose adds none.
        assertEquals(72 + 5 * 54 + 2 * 36, mesh.length);
        // The first left-eye vertex is its centre, raised by 0.28 of the eye distance, in red with alpha.
        assertArrayEquals(new float[]{0.65f, 0.61667f + 0.084f, 1, 0, 0, 1}, Arrays.copyOfRange(mesh, 72, 78), 1e-5f);
        // The box is min x, min y, max x, max y over the vertex positions, taken every six floats;
        // here the oval corners set it.
        assertArrayEquals(new float[]{0.2f, 0.2f, 0.8f, 0.9f}, LandmarkMath.boundingBox(mesh), 1e-6f);
        // A single vertex with zero colour and zero alpha gives null, not a box.
        assertNull(LandmarkMath.boundingBox(new float[]{0.5f, 0.5f, 0, 0, 0, 0}));
        // Lips to eyes point up; the nose point nearest the lips, x scaled by the aspect; 0.15 of the eye distance.
        assertArrayEquals(new float[]{1f, 0.42f, 0f, 1f, 0.09f}, LandmarkMath.computeNoseAnchor(face, 2f), 1e-5f);
    }

    @Test
    public void cropRectTransformAndMedian() {
        // The box spans x 20..50 and y 50..75 pixels. x is padded by 4 on each side, giving 16 and
        // width 30 + 8 = 38. y counts from the bottom and is padded by 2: 100 - 75 - 2 = 23,
        // height 25 + 4 = 29.
        assertArrayEquals(new int[]{16, 23, 38, 29}, LandmarkMath.computeCropRect(100, 100, 4, 2, new float[]{0.2f, 0.5f, 0.5f, 0.75f}));
        // An x past the frame is clamped to 100 with width 0; y from 0 to 1 covers the full 100
        // rows.
        assertArrayEquals(new int[]{100, 0, 0, 100}, LandmarkMath.computeCropRect(100, 100, 0, 0, new float[]{1.2f, 0f, 1.5f, 1f}));
        // 1280x720 turned 90 degrees into a square: only x shrinks, to 0.5625.
        assertArrayEquals(new float[]{0f, -0.5625f, 0.78125f, 1f, 0f, 0f},
            LandmarkMath.computeCropTransform(90, 1280, 720, 1080, 1080), 1e-6f);
        float[] values = {4, 1, 3, 2};
        // median sorts the array in place, as the next check shows, and averages the two middle
        // values of an even count: (2 + 3) / 2 = 2.5.
        assertEquals(2.5f, LandmarkMath.median(values), 0f);
        assertArrayEquals(new float[]{1, 2, 3, 4}, values, 0f);
        // An odd count takes the middle value of the sorted array.
        assertEquals(3f, LandmarkMath.median(new float[]{5, 1, 3}), 0f);
    }

    @Test
    public void maskFrameTurnsIntoFrameOrientationWithTheRotationPair() {
        // Frame top left is upright top right at 90 degrees; the inverse undoes each turn.
        assertEquals(new Pair<>(1f, 0f), LandmarkMath.rotateCoords(0f, 0f, 90));
        // 45 is included, so the pair must undo each other for angles that are not right angles
        // too.
        for (int rotation : new int[]{90, 180, 270, 45}) {
            Pair<Float, Float> turned = LandmarkMath.rotateCoords(0.25f, 0.75f, rotation);
            assertEquals(new Pair<>(0.25f, 0.75f), LandmarkMath.rotateCoordsInverse(turned.getFirst(), turned.getSecond(), rotation));
        }
        float[] mask = {0f, 0.5f, 1f, 1.2f, -1f, 0.25f};
        byte[] reuse = new byte[6];
        // A 3-wide, 2-high mask turned by 90 comes back 2 wide and 3 high, carrying the timestamp
        // through unchanged.
        SegmentMask frame = LandmarkMath.renderMaskFrame(mask, 3, 2, 90, 42L, reuse);
        assertSame(reuse, frame.data);
        // Values are clamped to 0..1, scaled by 255 and rounded: 1 and 1.2 give 255 (-1), 0.5
        // gives 128 (-128), 0.25 gives 64, and 0 and -1 give 0, all in the turned order.
        assertArrayEquals(new byte[]{-1, 64, -128, 0, 0, -1}, reuse);
        assertEquals(List.of(2, 3, 42L), List.of(frame.width, frame.height, frame.timestampMs));
        // Five bytes cannot hold six values, so a new array is returned instead of the one passed
        // in.
        assertNotSame(reuse, LandmarkMath.renderMaskFrame(mask, 3, 2, 0, 43L, new byte[5]).data);
    }

    @Test
    public void retouchFilterCopiesAndSmoothsInsideTheFaceBox() {
        FaceRetouchFilter filter = new FaceRetouchFilter();
        float[] box = {0.25f, 0.25f, 0.75f, 0.75f};
        // A 1280x720 frame at divisor 2 is drawn at 640x360, where the box covers x 160..480 and y
        // 90..270.
        BeautyTextures textures = filter.applyRetouch(texture(1280, 720, Type.OES), new float[16], box, 2, null);

        int input = filter.inputBuffer.getFrameBufferId();
        int blur = filter.blurBuffer.getFrameBufferId();
        int output = filter.outputBuffer.getFrameBufferId();
        // The copy is scissored to the box padded by 8: 160 - 8 = 152, width 320 + 16 = 336. The
        // horizontal blur (step 1.5 / 640) shrinks the x padding to 1. The vertical blur (step 1.5
        // / 360) then shrinks the y padding to 1 as well.
        assertEquals(List.of("viewport 640x360", "scissor 152 82 336 196", "fb " + input,
            "scissor 159 82 322 196", "fb " + blur, "u2 " + 1.5f / 640 + " 0.0",
            "scissor 159 89 322 182", "fb " + output, "u2 0.0 " + 1.5f / 360, "fb 0"), GlCalls.calls);
        assertEquals(List.of(filter.inputBuffer.getTextureId(), filter.outputBuffer.getTextureId(), 0, 0),
            List.of(textures.inputTex, textures.smoothedTex, textures.closedTex, textures.reclosedTex));

        // Releasing deletes only the textures that exist: the quarter and eighth buffers were never made.
        GlCalls.calls.clear();
        // The blur renderer here never processed a frame, so every deleted id comes from the
        // filter's three buffers.
        new ShaderReleaser(new ArrayList(), null, new RenderPassBundle(5), filter, new BackgroundBlurRenderer(), new ArrayList()).invoke();
        assertEquals(List.of("delete " + List.of(filter.inputBuffer.getTextureId(),
            filter.blurBuffer.getTextureId(), filter.outputBuffer.getTextureId())), GlCalls.calls);
    }

    @Test
    public void retouchClosesBlemishesAtQuarterScaleAndBlursThemMasked() {
        // The nose anchor is passed as the retouch's lower line, computed at the frame's 16:9
        // aspect.
        float[] lowerLine = LandmarkMath.computeNoseAnchor(face(), 16 / 9f);
        FaceRetouchFilter filter = new FaceRetouchFilter();
        float[] box = {0.25f, 0.25f, 0.75f, 0.75f};
        BeautyTextures textures = filter.applyRetouch(texture(1280, 720, Type.RGB), new float[16], box, 2,
            new RetouchParams(0.8f, lowerLine, 16 / 9f, true, 5));

        // With retouch parameters the passes go: frame copy, the quarter and eighth buffers with
        // their blurs, then the smoothing blur and the output, and finally the default
        // framebuffer.
        assertEquals(binds(filter.inputBuffer, filter.quarterBuffer, filter.quarterBlurBuffer, filter.eighthBuffer,
            filter.eighthBlurBuffer, filter.blurBuffer, filter.outputBuffer), calls("fb"));
        // From 640x360, halving gives 320x180 and halving again gives 160x90; the smoothing passes
        // return to 640x360.
        assertEquals(List.of("viewport 640x360", "viewport 320x180", "viewport 160x90", "viewport 640x360"), calls("viewport"));
        // Retouch pads the frame copy by 48 / divisor + 1 pixels.
        assertEquals("scissor 135 65 370 230", calls("scissor").get(0));
        // The closed textures are the blurred quarter and eighth buffers.
        assertEquals(List.of(filter.inputBuffer.getTextureId(), filter.outputBuffer.getTextureId(),
            filter.quarterBlurBuffer.getTextureId(), filter.eighthBlurBuffer.getTextureId()),
            List.of(textures.inputTex, textures.smoothedTex, textures.closedTex, textures.reclosedTex));

        // Without smoothing the closing still runs, and no smoothed texture comes back.
        GlCalls.calls.clear();
        // With smoothing off there are six binds instead of eight, two fewer passes, and
        // smoothedTex comes back as 0.
        textures = filter.applyRetouch(texture(1280, 720, Type.RGB), new float[16], box, 2,
            new RetouchParams(0.8f, lowerLine, 16 / 9f, false, 5));
        assertEquals(List.of(6, 0), List.of(calls("fb").size(), textures.smoothedTex));
    }

    @Test
    public void backgroundBlurIsAnEighthOfTheFrameBlurredByTheClampedStrength() {
        BackgroundBlurRenderer renderer = new BackgroundBlurRenderer();
        int texture = renderer.process(texture(1280, 720, Type.OES), new float[16], 9, 5f);
        int primary = renderer.primaryBuffer.getFrameBufferId();
        assertEquals(renderer.primaryBuffer.getTextureId(), texture);
        // 1280x720 / 8 is 160x90. The first pass steps a quarter texel in both axes, and the next
        // two blur horizontally then vertically with a step of 1.05 + 0.7 texels at strength 5,
        // ping-ponging back into the primary buffer.
        assertEquals(List.of("viewport 160x90", "fb " + primary, "u2 " + 0.25f / 160 + " " + 0.25f / 90,
            "fb " + renderer.secondaryBuffer.getFrameBufferId(), "u2 " + (1.05f + 0.7f) / 160 + " 0.0",
            "fb " + primary, "u2 0.0 " + (1.05f + 0.7f) / 90, "fb 0"), GlCalls.calls);

        // A frame under 8 pixels still gets one texel; a negative strength gives the smallest radius.
        GlCalls.calls.clear();
        // 4 / 8 rounds to 0, but the size is kept at 1 pixel, so the quarter-texel step is 0.25;
        // strength -1 gives the lowest step of 0.7.
        renderer.process(texture(4, 4, Type.RGB), new float[16], 9, -1f);
        assertEquals(List.of("u2 0.25 0.25", "u2 0.7 0.0", "u2 0.0 0.7"), calls("u2"));
    }
}
