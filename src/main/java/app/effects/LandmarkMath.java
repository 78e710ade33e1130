/*
 * Turns face-landmark points into GPU-ready geometry and measurements, and resamples segmentation
 * masks for the display rotation. fromLive reduces raw landmark pairs to a FaceLandmarks holding
 * per-region counts. buildFaceMesh, computeNoseAnchor and the centroid helpers then find each
 * region's points through countPointsUpTo and regionCounts. buildFaceMesh writes interleaved x, y,
 * r, g, b, a vertices through addRegionFan, addRegionOutline and addVertex, and boundingBox reads
 * that same layout back. The crop and rotation helpers work in normalized 0..1 coordinates, and
 * renderMaskFrame samples a float mask through rotateCoords into an 8-bit buffer.
 */
package app.effects;

import android.opengl.GLES20;

import app.math.RangeUtils;
import app.task.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;

import org.webrtc.GlTextureFrameBuffer;

/**
 * Holds only static helpers and keeps no state, so every method works purely on its arguments
 * apart from the GL calls.
 */
public abstract class LandmarkMath {

    /* Per-vertex RGBA mask colours used when building the face mesh. */
    public static final float[] MASK_RED = {1.0f, 0.0f, 0.0f, 0.0f};
    public static final float[] MASK_RED_ALPHA = {1.0f, 0.0f, 0.0f, 1.0f};
    public static final float[] MASK_GREEN = {0.0f, 1.0f, 0.0f, 0.0f};
    public static final float[] MASK_BLUE = {0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Vertices coloured with MASK_NONE have all four channels at zero, so boundingBox skips them
     * even though they are drawn into the mesh.
     */
    public static final float[] MASK_NONE = {0.0f, 0.0f, 0.0f, 0.0f};

    /**
     * Returns null both for a missing buffer and for texture id 0, which GL reserves as "no
     * texture". Callers therefore only ever see real texture names.
     */
    public static final Integer textureIdOrNull(GlTextureFrameBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        Integer textureId = Integer.valueOf(buffer.getTextureId());
        if (textureId.intValue() != 0) {
            return textureId;
        }
        return null;
    }

    /**
     * An empty list is skipped rather than passed to glDeleteTextures with a count of zero.
     */
    public static final void deleteTextures(List<Integer> textureIds) {
        if (!textureIds.isEmpty()) {
            GLES20.glDeleteTextures(textureIds.size(), CollectionsKt.toIntArray(textureIds), 0);
        }
    }

    /**
     * Sorts the caller's array in place, so its order is lost after the call. For an even length
     * it averages the two middle values: {4, 1, 3, 2} sorts to {1, 2, 3, 4} and gives (2 + 3) / 2
     * = 2.5. An empty array reads index -1 and throws.
     */
    public static float median(float[] values) {
        if (values.length > 1) {
            Arrays.sort(values);
        }
        int middle = values.length / 2;
        return values.length % 2 == 1 ? values[middle] : (values[middle - 1] + values[middle]) / 2;
    }

    /* Vertices are 6 floats (x, y, r, g, b, a); vertices with an all-zero colour are ignored. */
    public static float[] boundingBox(float[] vertices) {
        // Each vertex is 6 floats, so any trailing partial vertex is ignored by the integer
        // division.
        int count = vertices.length / 6;
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int offset = 6 * i;
            // A vertex counts if any colour channel is positive (or NaN, since the test is written
            // as "not <= 0").
            if (!(vertices[offset + 2] <= 0.0f) || !(vertices[offset + 3] <= 0.0f) || !(vertices[offset + 4] <= 0.0f) || !(vertices[offset + 5] <= 0.0f)) {
                minX = Math.min(minX, vertices[offset]);
                minY = Math.min(minY, vertices[offset + 1]);
                maxX = Math.max(maxX, vertices[offset]);
                maxY = Math.max(maxY, vertices[offset + 1]);
            }
        }
        // The minimum still exceeds the maximum only when no vertex passed the colour test, and
        // that case is reported as null.
        if (minX > maxX) {
            return null;
        }
        return new float[]{minX, minY, maxX, maxY};
    }

    /**
     * Takes the plain mean of the region's points. A region with zero points divides 0 by 0 and
     * yields NaN for both coordinates.
     */
    public static final Pair<Float, Float> regionCentroid(FaceLandmarks landmarks, FaceRegion region) {
        int start = landmarks.countPointsUpTo(region);
        int count = landmarks.regionCounts[region.ordinal()];
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < count; i++) {
            float[] points = landmarks.points;
            int index = (start + i) * 2;
            sumX += points[index];
            sumY += points[index + 1];
        }
        float total = count;
        return new Pair<>(Float.valueOf(sumX / total), Float.valueOf(sumY / total));
    }

    public static float[] buildFaceMesh(FaceLandmarks regions, float aspect) {
        ArrayList<Float> vertices = new ArrayList<>(1024);
        float[] points = regions.points;
        Pair<Float, Float> leftEye = regionCentroid(regions, FaceRegion.LEFT_EYE);
        float leftEyeX = leftEye.component1().floatValue();
        float leftEyeY = leftEye.component2().floatValue();
        Pair<Float, Float> rightEye = regionCentroid(regions, FaceRegion.RIGHT_EYE);
        float rightEyeX = rightEye.component1().floatValue();
        float rightEyeY = rightEye.component2().floatValue();
        // The x difference is multiplied by aspect so that the eye distance is measured in units
        // where x and y have the same scale.
        float dx = (leftEyeX - rightEyeX) * aspect;
        float dy = leftEyeY - rightEyeY;
        float eyeDistance = (float) Math.sqrt((dy * dy) + (dx * dx));
        // Geometry is appended in a fixed order: the oval fan, shifted eye fans, unshifted eye
        // fans, lips, nose, then the two brow bands. Each piece encodes its role in the vertex
        // colour.
        addRegionFan(1.0f, 0.0f, FaceRegion.OVAL, regions, vertices, points, MASK_RED);
        // The eye fans marked with MASK_RED_ALPHA are moved by 0.28 of the eye distance in y. For
        // an eye distance of 0.2 that is 0.056, while the band width for the brows below is 0.024.
        float eyeOffset = eyeDistance * 0.28f;
        float[] redAlpha = MASK_RED_ALPHA;
        addRegionFan(1.3f, eyeOffset, FaceRegion.LEFT_EYE, regions, vertices, points, redAlpha);
        addRegionFan(1.3f, eyeOffset, FaceRegion.RIGHT_EYE, regions, vertices, points, redAlpha);
        float[] green = MASK_GREEN;
        addRegionFan(1.35f, 0.0f, FaceRegion.LEFT_EYE, regions, vertices, points, green);
        addRegionFan(1.35f, 0.0f, FaceRegion.RIGHT_EYE, regions, vertices, points, green);
        addRegionFan(1.12f, 0.0f, FaceRegion.LIPS, regions, vertices, points, MASK_BLUE);
        addRegionFan(1.1f, 0.0f, FaceRegion.NOSE, regions, vertices, points, MASK_NONE);
        float browWidth = eyeDistance * 0.12f;
        FaceRegion leftBrow = FaceRegion.LEFT_BROW;
        float[] none = MASK_NONE;
        addRegionOutline(aspect, browWidth, leftBrow, regions, vertices, points, none);
        addRegionOutline(aspect, browWidth, FaceRegion.RIGHT_BROW, regions, vertices, points, none);
        return CollectionsKt.toFloatArray(vertices);
    }

    /* Triangle fan around the region's centroid, with the outline scaled about it. */
    public static final void addRegionFan(float scale, float offsetY, FaceRegion region, FaceLandmarks landmarks, ArrayList<Float> vertices, float[] points, float[] color) {
        // Regions with fewer than 3 points cannot form a triangle and add nothing.
        int start = landmarks.countPointsUpTo(region);
        int count = landmarks.regionCounts[region.ordinal()];
        if (count < 3) {
            return;
        }
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < count; i++) {
            int index = (start + i) * 2;
            sumX += points[index];
            sumY += points[index + 1];
        }
        float total = count;
        float centerX = sumX / total;
        float centerY = sumY / total;
        // Emits one triangle per outline point: the centre, this point and the next, with the
        // modulo closing the loop back to the first point. A 16-point eye therefore adds 48
        // vertices, or 288 floats with 4 colour channels.
        for (int i = 0; i < count; i++) {
            int current = start + i;
            int next = ((i + 1) % count) + start;
            addVertex(vertices, centerX, centerY + offsetY, color);
            int currentIndex = current * 2;
            // In y, the point is moved away from the centroid by the scale factor and then shifted
            // by offsetY, so the whole fan, centre included, moves together.
            addVertex(vertices, MathUtils.blend(points[currentIndex], centerX, scale, centerX), (((points[currentIndex + 1] - centerY) * scale) + centerY) + offsetY, color);
            int nextIndex = next * 2;
            addVertex(vertices, MathUtils.blend(points[nextIndex], centerX, scale, centerX), offsetY + (((points[nextIndex + 1] - centerY) * scale) + centerY), color);
        }
    }

    /* Two triangles per segment, forming a band of the given half width along the region's polyline. */
    public static final void addRegionOutline(float aspect, float halfWidth, FaceRegion region, FaceLandmarks landmarks, ArrayList<Float> vertices, float[] points, float[] color) {
        int start = landmarks.countPointsUpTo(region);
        // The polyline is open: n points give n - 1 segments and no closing edge. A region with
        // zero points gives -1, so the loop does not run.
        int segments = landmarks.regionCounts[region.ordinal()] - 1;
        for (int i = 0; i < segments; i++) {
            int index = (i + start) * 2;
            float x0 = points[index];
            float y0 = points[index + 1];
            int nextIndex = ((i + 1) + start) * 2;
            float x1 = points[nextIndex];
            float y1 = points[nextIndex + 1];
            // The direction is measured in aspect-corrected space so that the band normal is
            // perpendicular on screen and not in stretched normalized coordinates.
            float dx = (x1 - x0) * aspect;
            float dy = y1 - y0;
            float length = (float) Math.sqrt((dy * dy) + (dx * dx));
            // A zero-length segment has no direction, so it is skipped instead of dividing by
            // zero.
            if (length != 0.0f) {
                float normalX = (-dy) / length;
                float offsetY = (dx / length) * halfWidth;
                // The x offset is divided back by aspect to return to normalized coordinates. For
                // a horizontal segment (dy = 0) the offset is purely vertical, giving a band from
                // y - halfWidth to y + halfWidth.
                float offsetX = (normalX * halfWidth) / aspect;
                float startLeftX = x0 + offsetX;
                float startLeftY = y0 + offsetY;
                float startRightX = x0 - offsetX;
                float startRightY = y0 - offsetY;
                float endLeftX = x1 + offsetX;
                float endLeftY = y1 + offsetY;
                // The two triangles share the start-right and end-left corners, so together they
                // cover the quad of this segment.
                addVertex(vertices, startLeftX, startLeftY, color);
                addVertex(vertices, startRightX, startRightY, color);
                addVertex(vertices, endLeftX, endLeftY, color);
                addVertex(vertices, endLeftX, endLeftY, color);
                addVertex(vertices, startRightX, startRightY, color);
                addVertex(vertices, x1 - offsetX, y1 - offsetY, color);
            }
        }
    }

    /**
     * Appends x, y and then every entry of color, so the vertex size depends on the colour length.
     * The mask arrays above all have 4 entries, which gives the 6-float layout that boundingBox
     * expects.
     */
    public static final void addVertex(ArrayList<Float> vertices, float x, float y, float[] color) {
        vertices.add(Float.valueOf(x));
        vertices.add(Float.valueOf(y));
        for (float channel : color) {
            vertices.add(Float.valueOf(channel));
        }
    }

    public static float[] computeCropTransform(int rotation, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        float srcAspect;
        // At 90 or 270 degrees the source is shown on its side, so its aspect uses height over
        // width.
        if (rotation != 90 && rotation != 270) {
            srcAspect = (float) srcWidth / srcHeight;
        } else {
            srcAspect = (float) srcHeight / srcWidth;
        }
        float dstAspect = (float) dstWidth / dstHeight;
        // Only one axis is shrunk, so the crop fills the destination. For example, with an
        // unrotated 640x480 source (aspect 1.333) and a 1080x1920 destination (0.5625), scaleX
        // stays 1 and scaleY becomes 0.5625 / 1.333, about 0.42.
        float scaleX = dstAspect > srcAspect ? srcAspect / dstAspect : 1.0f;
        float scaleY = dstAspect > srcAspect ? 1.0f : dstAspect / srcAspect;
        // Selects the two rows of a 2x3 affine matrix for the rotation. Any value other than 90,
        // 180 or 270 falls back to the identity rows.
        Pair<float[], float[]> pair = rotation != 90 ? rotation != 180 ? rotation != 270 ? new Pair<>(new float[]{1.0f, 0.0f, 0.0f}, new float[]{0.0f, 1.0f, 0.0f}) : new Pair<>(new float[]{0.0f, 1.0f, 0.0f}, new float[]{-1.0f, 0.0f, 1.0f}) : new Pair<>(new float[]{-1.0f, 0.0f, 1.0f}, new float[]{0.0f, -1.0f, 1.0f}) : new Pair<>(new float[]{0.0f, -1.0f, 1.0f}, new float[]{1.0f, 0.0f, 0.0f});
        float[] rowX = pair.component1();
        float[] rowY = pair.component2();
        // The result is the two scaled rows flattened as {a, b, tx, c, d, ty}, and each
        // translation term is combined from the scale and the row's own offset.
        return new float[]{rowX[0] * scaleX, rowX[1] * scaleX, MathUtils.blend(1.0f, scaleX, 0.5f, rowX[2] * scaleX), rowY[0] * scaleY, rowY[1] * scaleY, MathUtils.blend(1.0f, scaleY, 0.5f, rowY[2] * scaleY)};
    }

    /* Pixel rectangle {x, y, width, height} around a normalized box, padded and clamped to the image; y is flipped. */
    public static int[] computeCropRect(int width, int height, int padX, int padY, float[] box) {
        int[] rect = new int[4];
        float left = box[0];
        float widthF = width;
        // Floor on the near edge and ceil on the far edge grow the rectangle outward to whole
        // pixels before padding. With width 200, box x from 0.25 to 0.5 and padX 4, this gives x0
        // = 46 and x1 = 104, so the width is 58.
        int x0 = RangeUtils.clamp((int) (float) Math.floor(left * widthF) - padX, 0, width);
        int x1 = RangeUtils.clamp((int) (float) Math.ceil(box[2] * widthF) + padX, 0, width);
        // Image rows grow downward while box y grows upward, so the box top (box[3]) becomes the
        // first row. With height 100, box y from 0.25 to 0.75 and padY 2, this gives rows 23 to
        // 77.
        float top = 1.0f - box[3];
        float heightF = height;
        int y0 = RangeUtils.clamp((int) (float) Math.floor(top * heightF) - padY, 0, height);
        int y1 = RangeUtils.clamp((int) (float) Math.ceil((1.0f - box[1]) * heightF) + padY, 0, height);
        rect[0] = x0;
        rect[1] = y0;
        rect[2] = x1 - x0;
        rect[3] = y1 - y0;
        return rect;
    }

    /*
     * Returns {x, y, dirX, dirY, size}: the nose point farthest towards the lips, the unit direction
     * from the lips to the eyes and a size derived from the eye distance. x values are scaled by aspect.
     */
    public static float[] computeNoseAnchor(FaceLandmarks regions, float aspect) {
        Pair<Float, Float> leftEye = scaledRegionCentroid(regions, aspect, FaceRegion.LEFT_EYE);
        float leftEyeX = leftEye.component1().floatValue();
        float leftEyeY = leftEye.component2().floatValue();
        Pair<Float, Float> rightEye = scaledRegionCentroid(regions, aspect, FaceRegion.RIGHT_EYE);
        float rightEyeX = rightEye.component1().floatValue();
        float rightEyeY = rightEye.component2().floatValue();
        Pair<Float, Float> lips = scaledRegionCentroid(regions, aspect, FaceRegion.LIPS);
        float lipsX = lips.component1().floatValue();
        float lipsY = lips.component2().floatValue();
        // The axis runs from the lip centroid to the midpoint between the eyes, with x already
        // scaled by aspect.
        float axisX = (leftEyeX + rightEyeX) / 2.0f - lipsX;
        float axisY = (leftEyeY + rightEyeY) / 2.0f - lipsY;
        float axisLength = (float) Math.sqrt(axisY * axisY + axisX * axisX);
        // Floors the length so that coinciding eye and lip centroids do not divide by zero.
        if (axisLength < 1e-06f) {
            axisLength = 1e-06f;
        }
        float dirX = axisX / axisLength;
        float dirY = axisY / axisLength;
        int start = regions.countPointsUpTo(FaceRegion.NOSE);
        int count = regions.regionCounts[FaceRegion.NOSE.ordinal()];
        float tipX = 0.0f;
        float best = -Float.MAX_VALUE;
        float tipY = 0.0f;
        for (int i = 0; i < count; i++) {
            float[] points = regions.points;
            int index = (start + i) * 2;
            float x = points[index] * aspect;
            float y = points[index + 1];
            // The projection is negated, so the winner is the nose point reaching farthest along
            // the direction from the eyes towards the lips. The strict comparison keeps the first
            // point on ties, and an empty nose region leaves the tip at (0, 0).
            float projection = -(y * dirY + x * dirX);
            if (projection > best) {
                tipX = x;
                tipY = y;
                best = projection;
            }
        }
        Pair<Float, Float> leftCenter = regionCentroid(regions, FaceRegion.LEFT_EYE);
        float leftCenterX = leftCenter.component1().floatValue();
        float leftCenterY = leftCenter.component2().floatValue();
        Pair<Float, Float> rightCenter = regionCentroid(regions, FaceRegion.RIGHT_EYE);
        float rightCenterX = rightCenter.component1().floatValue();
        float rightCenterY = rightCenter.component2().floatValue();
        // The size repeats the eye distance from buildFaceMesh, computed from unscaled centroids
        // with dx scaled afterwards, and then takes 0.15 of it.
        float dx = (leftCenterX - rightCenterX) * aspect;
        float dy = leftCenterY - rightCenterY;
        return new float[]{tipX, tipY, dirX, dirY, (float) Math.sqrt(dy * dy + dx * dx) * 0.15f};
    }

    /**
     * Scales each x by aspect before averaging, so the result is in the same space that
     * computeNoseAnchor uses for projections.
     */
    public static final Pair<Float, Float> scaledRegionCentroid(FaceLandmarks landmarks, float aspect, FaceRegion region) {
        int start = landmarks.countPointsUpTo(region);
        int count = landmarks.regionCounts[region.ordinal()];
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < count; i++) {
            float[] points = landmarks.points;
            int index = (start + i) * 2;
            sumX += points[index] * aspect;
            sumY += points[index + 1];
        }
        float total = count;
        return new Pair<>(Float.valueOf(sumX / total), Float.valueOf(sumY / total));
    }

    /**
     * Computes the plain arithmetic mean of the region's points, the same as regionCentroid. An
     * empty region gives NaN.
     */
    public static final Pair<Float, Float> regionCenter(FaceLandmarks landmarks, FaceRegion region) {
        int start = landmarks.countPointsUpTo(region);
        int count = landmarks.regionCounts[region.ordinal()];
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < count; i++) {
            float[] points = landmarks.points;
            int index = (start + i) * 2;
            sumX += points[index];
            sumY += points[index + 1];
        }
        float total = count;
        return new Pair<>(Float.valueOf(sumX / total), Float.valueOf(sumY / total));
    }

    /* Reduces the raw face-mesh landmarks (x, y pairs) to the points of each face region. */
    public static FaceLandmarks fromLive(float[] landmarks) {
        // The input holds interleaved x, y pairs, so 936 floats are the 468 landmarks named in the
        // exception.
        if (landmarks.length >= 936) {
            ArrayList<Float> points = new ArrayList<>(256);
            addPoints(points, landmarks, FaceLandmarks.FACE_OVAL);
            addPoints(points, landmarks, FaceLandmarks.LEFT_EYE);
            addPoints(points, landmarks, FaceLandmarks.RIGHT_EYE);
            // The brows are stored as the pairwise midpoints of their upper and lower landmark
            // lists, so each brow gets a single centre line.
            addMidpoints(points, landmarks, FaceLandmarks.LEFT_EYEBROW, FaceLandmarks.LEFT_EYEBROW_LOWER);
            addMidpoints(points, landmarks, FaceLandmarks.RIGHT_EYEBROW, FaceLandmarks.RIGHT_EYEBROW_LOWER);
            addPoints(points, landmarks, FaceLandmarks.LIPS);
            addPoints(points, landmarks, FaceLandmarks.NOSE);
            // The counts follow the order in which the regions were appended above: oval, left
            // eye, right eye, left brow, right brow, lips, nose.
            return new FaceLandmarks(CollectionsKt.toFloatArray(points), new int[]{36, 16, 16, 5, 5, 20, 10}, null, null);
        }
        throw new IllegalArgumentException("expected at least 468 landmarks");
    }

    public static final void addPoints(ArrayList<Float> points, float[] landmarks, int[] indices) {
        for (int index : indices) {
            // Landmark index k lives at floats 2k and 2k + 1.
            points.add(Float.valueOf(landmarks[index * 2]));
            points.add(Float.valueOf(landmarks[(index * 2) + 1]));
        }
    }

    public static final void addMidpoints(ArrayList<Float> points, float[] landmarks, int[] first, int[] second) {
        // Walks the indices of first only, so second must be at least as long as first.
        Iterator<Integer> it = new IntProgression(0, first.length - 1, 1).iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            int index = ((IntProgressionIterator) it).nextInt();
            points.add(Float.valueOf((landmarks[first[index] * 2] + landmarks[second[index] * 2]) / 2.0f));
            points.add(Float.valueOf((landmarks[(first[index] * 2) + 1] + landmarks[(second[index] * 2) + 1]) / 2.0f));
        }
    }

    public static SegmentMask renderMaskFrame(float[] maskFrame, int width, int height, int rotation, long timestamp, byte[] reuse) {
        // At 90 or 270 degrees the output dimensions are swapped relative to the mask.
        boolean swapped = rotation == 90 || rotation == 270;
        int outWidth = swapped ? height : width;
        int outHeight = swapped ? width : height;
        // The caller's buffer is reused only when its length matches exactly, so a stale size
        // always leads to a fresh allocation.
        if (reuse == null || reuse.length != outWidth * outHeight) {
            reuse = null;
        }
        byte[] out = reuse == null ? new byte[outWidth * outHeight] : reuse;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                // Samples at each output pixel's centre and maps it into source coordinates, then
                // picks the nearest source pixel.
                Pair<Float, Float> source = rotateCoords((x + 0.5f) / outWidth, (y + 0.5f) / outHeight, rotation);
                float u = source.component1().floatValue();
                float v = source.component2().floatValue();
                int sourceX = RangeUtils.clamp((int) (u * width), 0, width - 1);
                // Clamps the mask value to 0..1, scales it to 0..255 and adds 0.5 before
                // truncating, so it rounds. A value of 0.5 becomes 128, which Java stores as byte
                // -128, so readers must treat the bytes as unsigned.
                out[(y * outWidth) + x] = (byte) (int) ((RangeUtils.clamp(maskFrame[(RangeUtils.clamp((int) (v * height), 0, height - 1) * width) + sourceX], 0.0f, 1.0f) * 255.0f) + 0.5f);
            }
        }
        return new SegmentMask(timestamp, out, outWidth, outHeight);
    }

    /**
     * Maps normalized output coordinates to source coordinates. At 90 degrees, output (0, 0) reads
     * source (1, 0). Rotations other than 90, 180 or 270 pass the point through unchanged.
     */
    public static Pair<Float, Float> rotateCoords(float x, float y, int rotation) {
        if (rotation == 90) {
            return new Pair<>(Float.valueOf(1.0f - y), Float.valueOf(x));
        }
        if (rotation == 180) {
            return new Pair<>(Float.valueOf(1.0f - x), Float.valueOf(1.0f - y));
        }
        if (rotation != 270) {
            return new Pair<>(Float.valueOf(x), Float.valueOf(y));
        }
        return new Pair<>(Float.valueOf(y), Float.valueOf(1.0f - x));
    }

    /**
     * Undoes rotateCoords for the same rotation. At 90 degrees, rotateCoords sends (x, y) to (1 -
     * y, x), and this maps it back to (x, y).
     */
    public static Pair<Float, Float> rotateCoordsInverse(float x, float y, int rotation) {
        return rotation != 90 ? rotation != 180 ? rotation != 270 ? new Pair<>(Float.valueOf(x), Float.valueOf(y)) : new Pair<>(Float.valueOf(1.0f - y), Float.valueOf(x)) : new Pair<>(Float.valueOf(1.0f - x), Float.valueOf(1.0f - y)) : new Pair<>(Float.valueOf(y), Float.valueOf(1.0f - x));
    }
}
