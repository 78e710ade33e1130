/*
 * Holds the model, reusable buffers and statistics for segmenting people in video frames, and
 * builds the segmentation model on demand. SegmentationRunnable reads and writes these fields on
 * each frame, creating the model through createSegmenter on first use. Fields guarded by lock
 * (latestMask, runCount, runTimesNs, coverage, lastError) are written there and read by stats, so
 * a snapshot never mixes two runs. percentileMs and stats summarise the timings of the most recent
 * 300 runs.
 */
package app.effects;

import android.content.Context;

import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;

public final class PersonSegmenter {
    // 5-tap binomial blur weights, summing to 16
    public static final int[] GAUSS_KERNEL = {1, 4, 6, 4, 1};

    /**
     * Set to true when a segmentation run throws.
     */
    public volatile boolean disabled;
    /**
     * Called with the original frame timestamp at the end of every run, whether it succeeded or
     * failed.
     */
    public volatile Function1<Long, Unit> resultListener;
    public ImageSegmenter segmenter;
    public ByteBuffer frameBuffer;
    /**
     * Previous blended mask, blended into in place by the next run and set to null after a
     * failure.
     */
    public SegmentMask lastMask;
    /**
     * Index of the maskPool slot written last; the runnable advances it before each write, so
     * slots go 1, 2, 0, 1 and so on.
     */
    public int maskIndex;
    /**
     * Newest blurred mask, published under lock and set to null on failure.
     */
    public SegmentMask latestMask;
    /**
     * Total completed runs; only the latest 300 timings are kept in runTimesNs.
     */
    public int runCount;
    public float coverage;
    public String lastError;

    public final Context appContext;
    public final ExecutorService executorService;
    /**
     * Cleared at the end of every run, on both the success and failure paths.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Starts at -1 so that a first frame stamped 0 still counts as increasing.
     */
    public long lastTimestamp = -1L;
    public float[] floatMask = new float[0];
    public byte[] byteMask = new byte[0];
    public int[] rowBuffer = new int[0];
    /**
     * Three rotating blur outputs, so a published mask's array is not overwritten until three runs
     * later.
     */
    public final byte[][] maskPool = new byte[3][];
    public final Object lock = new Object();
    public final long[] runTimesNs = new long[300];

    public PersonSegmenter(Context context) {
        this.appContext = context;
        // A single worker thread runs submitted tasks one at a time, in submission order.
        this.executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    }

    public final ImageSegmenter createSegmenter() throws IOException {
        InputStream stream = this.appContext.getAssets().open("selfie_segmenter_landscape.tflite");

        byte[] bytes;
        try {
            bytes = ByteStreamsKt.readBytes(stream);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(stream, e);
            }
        }

        CloseableKt.closeFinally(stream, null);
        // Copies the model into a direct buffer in native order and rewinds it to position 0, so
        // the model is read from its first byte.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        ((Buffer) buffer.put(bytes)).position(0);
        BaseOptions base = BaseOptions.builder().setModelAssetBuffer(buffer).setDelegate(Delegate.CPU).build();
        ImageSegmenter.ImageSegmenterOptions options = ImageSegmenter.ImageSegmenterOptions.builder()
                .setBaseOptions(base)
                .setRunningMode(RunningMode.VIDEO)
                .setOutputConfidenceMasks(true)
                .setOutputCategoryMask(false)
                .build();

        ImageSegmenter imageSegmenter = ImageSegmenter.createFromOptions(this.appContext, options);
        return imageSegmenter;
    }

    /** Frees the segmenter's model. Runs on executorService, after any segmentation still queued. */
    public final void close() {
        ImageSegmenter imageSegmenter = this.segmenter;
        if (imageSegmenter != null) {
            imageSegmenter.close();
        }
        // Cleared, so a second close finds nothing to close.
        this.segmenter = null;
    }

    public final double percentileMs(double fraction) {
        // Example: after 450 runs count is 300 and every slot holds a timing; with 0.95 the index
        // is (int)(299 × 0.95) = 284.
        int count = Math.min(this.runCount, 300);
        if (count == 0) {
            return 0.0D;
        } else {
            // Sorts a copy so the ring buffer keeps its write order.
            long[] sorted = Arrays.copyOf(this.runTimesNs, count);
            if (sorted.length > 1) {
                Arrays.sort(sorted);
            }

            int index = (int) ((double) (count - 1) * fraction);
            return (double) sorted[index] / 1000000.0D;
        }
    }

    public final Map stats() {
        Map map;
        // Reads under lock, since the runnable updates these fields under the same lock.
        synchronized (this.lock) {
            Pair[] pairs = new Pair[5];
            pairs[0] = new Pair("personRuns", Integer.valueOf(this.runCount));
            pairs[1] = new Pair("personP50Ms", Double.valueOf(percentileMs(0.5)));
            pairs[2] = new Pair("personP95Ms", Double.valueOf(percentileMs(0.95)));
            pairs[3] = new Pair("personCoverage", Double.valueOf(this.coverage));
            pairs[4] = new Pair("personError", this.lastError);
            map = MapsKt.mapOf(pairs);
        }
        return map;
    }
}
