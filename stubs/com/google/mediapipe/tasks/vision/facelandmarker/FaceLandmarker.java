// Stand-in for MediaPipe's FaceLandmarker (com.google.mediapipe.tasks.vision.facelandmarker). No model ships,
// so it detects nothing: it reports the faces a run or test hands it in reportedFaces, and none otherwise.
package com.google.mediapipe.tasks.vision.facelandmarker;

import android.content.Context;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceLandmarker extends BaseVisionTaskApi {
    /** The faces every detection reports, as lists of landmarks; empty means no face. */
    public static volatile List<List<NormalizedLandmark>> reportedFaces = Collections.emptyList();

    private final FaceLandmarkerOptions options;

    private FaceLandmarker(FaceLandmarkerOptions options) {
        super(options.runningMode);
        this.options = options;
    }

    /**
     * The context and the model bytes are ignored, so creation never fails on a bad model, whereas
     * MediaPipe loads the model here.
     */
    public static FaceLandmarker createFromOptions(Context context, FaceLandmarkerOptions options) {
        return new FaceLandmarker(options);
    }

    /** At most numFaces of the reported faces. */
    public FaceLandmarkerResult detectForVideo(MPImage image, long timestampMs) {
        checkVideoFrame(timestampMs);
        List<List<NormalizedLandmark>> faces = reportedFaces;
        List<List<NormalizedLandmark>> found = new ArrayList<>(faces.subList(0, Math.min(faces.size(), options.numFaces)));
        // The result carries landmarks only, whatever outputFaceBlendshapes and
        // outputFacialTransformationMatrixes ask for, while MediaPipe's result also holds
        // blendshapes and transformation matrixes when they are requested.
        return new FaceLandmarkerResult(found, timestampMs);
    }

    public static final class FaceLandmarkerOptions {
        final BaseOptions baseOptions;
        final RunningMode runningMode;
        final int numFaces;
        final boolean outputFaceBlendshapes;
        final boolean outputFacialTransformationMatrixes;

        private FaceLandmarkerOptions(Builder builder) {
            baseOptions = builder.baseOptions;
            runningMode = builder.runningMode;
            numFaces = builder.numFaces;
            outputFaceBlendshapes = builder.outputFaceBlendshapes;
            outputFacialTransformationMatrixes = builder.outputFacialTransformationMatrixes;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private BaseOptions baseOptions;
            private RunningMode runningMode;
            private int numFaces = 1;
            private boolean outputFaceBlendshapes;
            private boolean outputFacialTransformationMatrixes;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                this.runningMode = runningMode;
                return this;
            }

            public Builder setNumFaces(int numFaces) {
                this.numFaces = numFaces;
                return this;
            }

            public Builder setOutputFaceBlendshapes(boolean outputFaceBlendshapes) {
                this.outputFaceBlendshapes = outputFaceBlendshapes;
                return this;
            }

            public Builder setOutputFacialTransformationMatrixes(boolean outputFacialTransformationMatrixes) {
                this.outputFacialTransformationMatrixes = outputFacialTransformationMatrixes;
                return this;
            }

            public FaceLandmarkerOptions build() {
                // runningMode has no default here and must be set, whereas MediaPipe's builder
                // starts from IMAGE; this stub's RunningMode offers only VIDEO.
                if (baseOptions == null || runningMode == null) {
                    throw new IllegalStateException("Missing required properties: baseOptions and runningMode");
                }
                if (numFaces < 1) {
                    throw new IllegalArgumentException("numFaces must be at least 1");
                }
                return new FaceLandmarkerOptions(this);
            }
        }
    }
}
