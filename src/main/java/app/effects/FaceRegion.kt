package app.effects

/**
 * The face regions, in the order landmark points are stored: ordinals index
 * FaceLandmarks.regionCounts, so the order must not change.
 */
enum class FaceRegion {
    OVAL, LEFT_EYE, RIGHT_EYE, LEFT_BROW, RIGHT_BROW, LIPS, NOSE;

    /** All regions; FaceLandmarks needs one count for each. */
    object ALL {
        @JvmStatic
        fun count(): Int = entries.size
    }
}
