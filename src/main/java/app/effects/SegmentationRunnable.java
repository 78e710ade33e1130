/*
 * Performs one person-segmentation pass on a single RGBA frame, storing the results in its
 * PersonSegmenter. It creates the model on first use, forces timestamps upward, runs the model and
 * copies the first confidence mask into reused float and byte arrays. It then renders that mask
 * for the frame rotation, blends it with the previous frame's mask, and blurs the result into a
 * pooled buffer. The blurred mask, run time and coverage are published under the owner's lock. If
 * any step throws, segmentation is marked disabled and the cause chain is recorded; either way
 * busy is cleared and the listener receives the original timestamp.
 */
package app.effects;

import android.util.Log;

import com.google.mediapipe.framework.image.ByteBufferExtractor;
import com.google.mediapipe.framework.image.ByteBufferImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

public final class SegmentationRunnable implements Runnable {
    public final PersonSegmenter owner;
    public final ByteBuffer frame;
    public final int width;
    public final int height;
    public final long timestampMs;
    public final int rotation;

    public SegmentationRunnable(PersonSegmenter personSegmenter, ByteBuffer byteBuffer, int width, int height, long timestampMs, int rotation) {
        this.owner = personSegmenter;
        this.frame = byteBuffer;
        this.width = width;
        this.height = height;
        this.timestampMs = timestampMs;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        PersonSegmenter personSegmenter = this.owner;
        ByteBuffer byteBuffer = this.frame;
        int frameWidth = this.width;
        int frameHeight = this.height;
        long timestamp = this.timestampMs;
        int frameRotation = this.rotation;
        try {
            ImageSegmenter imageSegmenter = personSegmenter.segmenter;
            // Built here when no model exists yet; a load failure goes to the catch below and
            // disables segmentation.
            if (imageSegmenter == null) {
                imageSegmenter = personSegmenter.createSegmenter();
                personSegmenter.segmenter = imageSegmenter;
            }
            // Video mode needs strictly increasing timestamps
            long lastTimestamp = personSegmenter.lastTimestamp;
            long videoTimestamp;
            // Example: with lastTimestamp 1000, two frames stamped 1000 are sent as 1000 and then
            // 1001, while the listener still receives 1000 for both.
            if (timestamp > lastTimestamp) {
                videoTimestamp = timestamp;
            } else {
                videoTimestamp = lastTimestamp + 1L;
            }
            personSegmenter.lastTimestamp = videoTimestamp;
            // RGBA means four bytes per pixel, so the buffer must hold width × height × 4 bytes.
            MPImage image = new ByteBufferImageBuilder(byteBuffer, frameWidth, frameHeight, MPImage.IMAGE_FORMAT_RGBA).build();
            long startNs = System.nanoTime();
            ImageSegmenterResult result = imageSegmenter.segmentForVideo(image, videoTimestamp);
            long elapsedNs = System.nanoTime() - startNs;
            // An empty result becomes an empty list, so firstOrNull returns null and the exception
            // below sends the run to the failure path.
            List<MPImage> masks = result.confidenceMasks().orElse(CollectionsKt.emptyList());
            MPImage mask = CollectionsKt.firstOrNull(masks);
            if (mask == null) {
                throw new IllegalStateException("segmenter returned no confidence mask");
            }
            // Reads the mask's raw bytes as floats in native byte order, one confidence value per
            // mask pixel.
            FloatBuffer confidences = ByteBufferExtractor.extract(mask).order(ByteOrder.nativeOrder()).asFloatBuffer();
            int pixelCount = mask.getWidth() * mask.getHeight();
            // Reallocated only when the mask size changes, otherwise reused from run to run.
            if (personSegmenter.floatMask.length != pixelCount) {
                personSegmenter.floatMask = new float[pixelCount];
            }
            // Fills the whole array; the mask must hold at least pixelCount floats, or the read
            // throws and the run takes the failure path.
            confidences.get(personSegmenter.floatMask);
            if (personSegmenter.byteMask.length != pixelCount) {
                personSegmenter.byteMask = new byte[pixelCount];
            }
            SegmentMask renderedMask = LandmarkMath.renderMaskFrame(personSegmenter.floatMask, mask.getWidth(), mask.getHeight(), frameRotation, timestamp, personSegmenter.byteMask);
            SegmentMask blendedMask;
            SegmentMask previous = personSegmenter.lastMask;
            // Starts afresh on the first frame, on a size change, or after a gap of more than 500
            // ms; for example, a previous mask at 1000 and a frame at 1600 give 600, so no
            // blending. The copy keeps the later in-place blend from writing into the rendered
            // array.
            if (previous == null || previous.width != renderedMask.width || previous.height != renderedMask.height || timestamp - previous.timestampMs > 500L) {
                byte[] data = (byte[]) renderedMask.data;
                blendedMask = new SegmentMask(timestamp, Arrays.copyOf(data, data.length), renderedMask.width, renderedMask.height);
            } else {
                // Move toward the new mask, faster where the change is larger
                byte[] previousData = (byte[]) previous.data;
                byte[] currentData = (byte[]) renderedMask.data;
                int length = currentData.length;
                for (int index = 0; index < length; index++) {
                    float old = previousData[index] & 255;
                    float delta = (currentData[index] & 255) - old;
                    float t = RangesKt.coerceIn((Math.abs(delta) / 255.0f - 0.1f) / 0.4f, 0.0f, 1.0f);
                    // Weight is 0.45 + 0.45·t²(3 − 2t), from 0.45 to 0.90, and the result
                    // overwrites the previous array in place. Example: old 100, new 110: t = 0,
                    // giving 100 + 4.5 + 0.5 = 105. Old 0, new 255: t clamps to 1, giving 229.5 +
                    // 0.5 = 230.
                    previousData[index] = (byte) RangesKt.coerceIn((int) (((3.0f - t * 2.0f) * (t * 0.45f * t) + 0.45f) * delta + old + 0.5f), 0, 255);
                }
                blendedMask = new SegmentMask(timestamp, previousData, renderedMask.width, renderedMask.height);
            }
            personSegmenter.lastMask = blendedMask;
            if (personSegmenter.rowBuffer.length != pixelCount) {
                personSegmenter.rowBuffer = new int[pixelCount];
            }
            byte[][] pool = personSegmenter.maskPool;
            // Starting from maskIndex 0 the first run writes slot 1, then 2, then 0.
            int slot = (personSegmenter.maskIndex + 1) % pool.length;
            personSegmenter.maskIndex = slot;
            byte[] blurred = pool[slot];
            if (blurred == null || blurred.length != pixelCount) {
                blurred = new byte[pixelCount];
                pool[slot] = blurred;
            }
            byte[] source = (byte[]) blendedMask.data;
            int maskWidth = blendedMask.width;
            int maskHeight = blendedMask.height;
            int[] rows = personSegmenter.rowBuffer;
            int[] kernel = PersonSegmenter.GAUSS_KERNEL;
            // Separable blur: horizontal pass into rows, vertical pass into the pooled buffer
            for (int y = 0; y < maskHeight; y++) {
                for (int x = 0; x < maskWidth; x++) {
                    int sum = 0;
                    for (int k = -2; k < 3; k++) {
                        // Indices past an edge are clamped to the border pixel; at x = 0, k = −2
                        // and −1 both read column 0.
                        sum = kernel[k + 2] * (source[RangesKt.coerceIn(x + k, 0, maskWidth - 1) + y * maskWidth] & 255) + sum;
                    }
                    rows[(y * maskWidth) + x] = sum;
                }
            }
            for (int y = 0; y < maskHeight; y++) {
                for (int x = 0; x < maskWidth; x++) {
                    int sum = 0;
                    for (int k = -2; k < 3; k++) {
                        sum += kernel[k + 2] * rows[(RangesKt.coerceIn(y + k, 0, maskHeight - 1) * maskWidth) + x];
                    }
                    sum += 128;
                    blurred[(y * maskWidth) + x] = (byte) (sum / 256);
                }
            }
            // Wraps the pooled array without copying, so this slot is rewritten three runs later.
            SegmentMask segmentMask = new SegmentMask(timestamp, blurred, blendedMask.width, blendedMask.height);
            synchronized (personSegmenter.lock) {
                personSegmenter.latestMask = segmentMask;
                long[] runTimes = personSegmenter.runTimesNs;
                int runCount = personSegmenter.runCount;
                // Ring buffer: run number 305 writes slot 5, replacing the timing from run 5.
                runTimes[runCount % 300] = elapsedNs;
                personSegmenter.runCount = runCount + 1;
                // Coverage is taken from the blended mask before blurring: the share of pixels at
                // 128 or above, so 1000 of 4000 gives 0.25; an empty mask gives 0 rather than
                // dividing by zero.
                byte[] smoothed = (byte[]) blendedMask.data;
                float coverage;
                if (smoothed.length == 0) {
                    coverage = 0.0f;
                } else {
                    int covered = 0;
                    for (int index = 0; index < smoothed.length; index++) {
                        if ((smoothed[index] & 255) >= 128) {
                            covered++;
                        }
                    }
                    coverage = (float) covered / smoothed.length;
                }
                personSegmenter.coverage = coverage;
            }
        } catch (Throwable th) {
            try {
                personSegmenter.disabled = true;
                // Clearing the previous mask means the next successful run does not blend with a
                // mask from before the failure.
                personSegmenter.lastMask = null;
                Log.e("SLPersonSegmenter", "person segmentation disabled", th);
                synchronized (personSegmenter.lock) {
                    personSegmenter.latestMask = null;
                    // Records the whole cause chain outermost first, joined by " <- ", so an error
                    // caused by another reads as "outer <- inner".
                    personSegmenter.lastError = SequencesKt.joinToString(SequencesKt.generateSequence(th, Throwable::getCause), " <- ", "", "", -1, "...", null);
                }
            } finally {
                // In finally, so busy is cleared and the listener called even if logging or
                // recording the error throws.
                personSegmenter.busy.set(false);
                Function1<Long, Unit> errorListener = personSegmenter.resultListener;
                if (errorListener != null) {
                    errorListener.invoke(timestamp);
                }
            }
            return;
        }
        // Cleared before the listener is called, so a listener that reads busy sees false.
        personSegmenter.busy.set(false);
        Function1<Long, Unit> resultListener = personSegmenter.resultListener;
        if (resultListener != null) {
            resultListener.invoke(timestamp);
        }
    }
}
