// Stand-in for MediaPipe's ImageSegmenter (com.google.mediapipe.tasks.vision.imagesegmenter). No model ships,
// so it finds no person: its confidence mask is the one a run or test hands it in reportedMask, or else all
// zeros at the input's size.
package com.google.mediapipe.tasks.vision.imagesegmenter;

import android.content.Context;
import com.google.mediapipe.framework.image.ByteBufferImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class ImageSegmenter extends BaseVisionTaskApi {
    /** A float mask (IMAGE_FORMAT_VEC32F1, values 0..1) that every segmentation reports; null for none. */
    public static volatile MPImage reportedMask;

    private final ImageSegmenterOptions options;

    private ImageSegmenter(ImageSegmenterOptions options) {
        super(options.runningMode);
        this.options = options;
    }

    public static ImageSegmenter createFromOptions(Context context, ImageSegmenterOptions options) {
        return new ImageSegmenter(options);
    }

    public ImageSegmenterResult segmentForVideo(MPImage image, long timestampMs) {
        checkVideoFrame(timestampMs);
        // No category mask is ever produced, so with confidence masks off the result is empty even
        // when outputCategoryMask is set, whereas MediaPipe then returns a category mask.
        if (!options.outputConfidenceMasks) {
            return new ImageSegmenterResult(Optional.empty(), timestampMs);
        }
        MPImage mask = reportedMask;
        if (mask == null) {
            ByteBuffer zeros = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4).order(ByteOrder.nativeOrder());
            mask = new ByteBufferImageBuilder(zeros, image.getWidth(), image.getHeight(), MPImage.IMAGE_FORMAT_VEC32F1).build();
        }
        // There is exactly one confidence mask, while MediaPipe gives one per category of the
        // model.
        List<MPImage> masks = Collections.singletonList(mask);
        return new ImageSegmenterResult(Optional.of(masks), timestampMs);
    }

    public static final class ImageSegmenterOptions {
        final BaseOptions baseOptions;
        final RunningMode runningMode;
        final boolean outputConfidenceMasks;
        final boolean outputCategoryMask;

        private ImageSegmenterOptions(Builder builder) {
            baseOptions = builder.baseOptions;
            runningMode = builder.runningMode;
            outputConfidenceMasks = builder.outputConfidenceMasks;
            outputCategoryMask = builder.outputCategoryMask;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private BaseOptions baseOptions;
            private RunningMode runningMode;
            private boolean outputConfidenceMasks = true;
            private boolean outputCategoryMask;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                this.runningMode = runningMode;
                return this;
            }

            public Builder setOutputConfidenceMasks(boolean outputConfidenceMasks) {
                this.outputConfidenceMasks = outputConfidenceMasks;
                return this;
            }

            public Builder setOutputCategoryMask(boolean outputCategoryMask) {
                this.outputCategoryMask = outputCategoryMask;
                return this;
            }

            public ImageSegmenterOptions build() {
                // runningMode must be set here, whereas MediaPipe's builder starts from IMAGE.
                if (baseOptions == null || runningMode == null) {
                    throw new IllegalStateException("Missing required properties: baseOptions and runningMode");
                }
                if (!outputConfidenceMasks && !outputCategoryMask) {
                    throw new IllegalArgumentException("At least one of confidence masks and category mask must be output.");
                }
                return new ImageSegmenterOptions(this);
            }
        }
    }
}
