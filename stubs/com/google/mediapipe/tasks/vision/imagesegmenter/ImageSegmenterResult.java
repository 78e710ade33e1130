// Stand-in for MediaPipe's ImageSegmenterResult (com.google.mediapipe.tasks.vision.imagesegmenter).
package com.google.mediapipe.tasks.vision.imagesegmenter;

import com.google.mediapipe.framework.image.MPImage;
import java.util.List;
import java.util.Optional;

public final class ImageSegmenterResult {
    private final Optional<List<MPImage>> confidenceMasks;
    private final long timestampMs;

    ImageSegmenterResult(Optional<List<MPImage>> confidenceMasks, long timestampMs) {
        this.confidenceMasks = confidenceMasks;
        this.timestampMs = timestampMs;
    }

    /** One float mask per category, present when the options asked for confidence masks. */
    public Optional<List<MPImage>> confidenceMasks() {
        return confidenceMasks;
    }

    public long timestampMs() {
        return timestampMs;
    }
}
