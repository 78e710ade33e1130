/*
 * Holds one tracked face as a flat float array of points, two floats per point, stored region
 * after region, with each region's point count kept in regionCounts. A FaceLight reading and a
 * SkinTone value travel with the points. The constructor rejects counts and arrays that disagree.
 * countPointsUpTo turns a region into the number of points stored ahead of it, which locates that
 * region's slice. Static tables list point indices for facial features.
 */
package app.effects;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

public final class FaceLandmarks {
    public static final int[] FACE_OVAL;
    public static final int[] LEFT_EYEBROW;
    public static final int[] LEFT_EYEBROW_LOWER;
    public static final int[] LEFT_EYE;
    public static final int[] LIPS;
    public static final int[] NOSE;
    public static final int[] RIGHT_EYEBROW;
    public static final int[] RIGHT_EYEBROW_LOWER;
    public static final int[] RIGHT_EYE;
    public final FaceLight light;
    public final SkinTone meshLayout;
    public final float[] points;
    public final int[] regionCounts;

    static {
        // Each table holds point indices for one feature, with the eye and brow tables in left and
        // right pairs.
        int[] faceOval = {10, 338, 297, 332, 284, 251, 389, 356, 454, 323, 361, 288, 397, 365, 379, 378, 400, 377, 152, 148, 176, 149, 150, 136, 172, 58, 132, 93, 234, 127, 162, 21, 54, 103, 67, 109};
        FACE_OVAL = faceOval;
        LEFT_EYE = new int[]{263, 249, 390, 373, 374, 380, 381, 382, 362, 398, 384, 385, 386, 387, 388, 466};
        RIGHT_EYE = new int[]{33, 7, 163, 144, 145, 153, 154, 155, 133, 173, 157, 158, 159, 160, 161, 246};
        LEFT_EYEBROW = new int[]{276, 283, 282, 295, 285};
        LEFT_EYEBROW_LOWER = new int[]{300, 293, 334, 296, 336};
        RIGHT_EYEBROW = new int[]{46, 53, 52, 65, 55};
        RIGHT_EYEBROW_LOWER = new int[]{70, 63, 105, 66, 107};
        LIPS = new int[]{61, 146, 91, 181, 84, 17, 314, 405, 321, 375, 291, 409, 270, 269, 267, 0, 37, 39, 40, 185};
        NOSE = new int[]{4, 278, 294, 327, 326, 2, 97, 98, 64, 48};
    }

    public FaceLandmarks(float[] points, int[] regionCounts, SkinTone meshLayout, FaceLight light) {
        this.points = points;
        this.regionCounts = regionCounts;
        this.meshLayout = meshLayout;
        this.light = light;
        // The fields are assigned before these checks, but a failed check throws, so no instance
        // is returned. regionCounts needs exactly one entry per region counted by FaceRegion.ALL.
        if (regionCounts.length != FaceRegion.ALL.count()) {
            throw new IllegalArgumentException("need " + FaceRegion.ALL.count() + " region counts");
        }
        int sum = 0;
        for (int count : regionCounts) {
            sum += count;
        }
        // Each point takes two floats, so counts that sum to 40 require exactly 80 floats.
        if (points.length != sum * 2) {
            throw new IllegalArgumentException("points do not match region counts");
        }
    }

    /* Number of points stored before the given region. */
    public final int countPointsUpTo(FaceRegion region) {
        // until is half-open, so only regions with smaller ordinals are summed. With counts 4, 6,
        // 2, the region of ordinal 2 gives 10 and its floats start at index 20; ordinal 0 gives 0.
        IntIterator it = RangesKt.until(0, region.ordinal()).iterator();
        int total = 0;
        while (it.hasNext()) {
            total += this.regionCounts[it.nextInt()];
        }
        return total;
    }
}
