// Stand-in for media3's Transformer.Builder and Transformer under an obfuscated name. No codec runs here: an export
// writes a copy of the input file, without applying clipping, effects or re-encoding, then reports to the listeners.
package x1;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class k0_2 {
    public final Context context;
    /** The output video MIME type; null keeps the input's. */
    public String b;
    public r_2 k;
    public final Listeners h = new Listeners();

    public k0_2(Context context) {
        this.context = context;
    }

    /** build */
    public Transformer a() {
        return new Transformer(new ArrayList<>(h.listeners));
    }

    public static final class Listeners {
        final List<l0_2> listeners = new ArrayList<>();

        /** add */
        public void a(l0_2 listener) {
            listeners.add(listener);
        }
    }

    public static final class Transformer {
        private final List<l0_2> listeners;

        Transformer(List<l0_2> listeners) {
            this.listeners = listeners;
        }

        /**
         * start: the export runs on its own thread, and the listeners hear the result on the looper of the
         * calling thread, as media3 calls them.
         */
        public void d(k composition, String outputPath) {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            Handler handler = new Handler(looper);
            new Thread(() -> {
                P result = new P();
                N_2 error = null;
                try {
                    export(composition, new File(outputPath), result);
                } catch (N_2 e) {
                    error = e;
                }
                N_2 failure = error;
                handler.post(() -> {
                    for (l0_2 listener : listeners) {
                        if (failure == null) listener.b(composition, result); else listener.a(composition, result, failure);
                    }
                });
            }, "Transformer").start();
        }

        private static void export(k composition, File output, P result) throws N_2 {
            x_2 item = (x_2) composition.sequence.editedMediaItems.get(0);
            g0.F_2 mediaItem = item.mediaItem;
            Uri uri = mediaItem.localConfiguration == null ? null : mediaItem.localConfiguration.uri;
            File input = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
            if (input == null || !input.canRead()) {
                throw new N_2("input not found: " + uri, null, N_2.ERROR_CODE_IO_FILE_NOT_FOUND);
            }
            try {
                Files.copy(input.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new N_2("can't write " + output, e, N_2.ERROR_CODE_IO_UNSPECIFIED);
            }
            result.c = output.length();
            g0.z clipping = mediaItem.clippingConfiguration;
            long durationMs = Long.MIN_VALUE + 1;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(input.getPath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null) durationMs = Long.parseLong(duration);
                } finally {
                    retriever.release();
                }
            } catch (RuntimeException | IOException e) {
                // The duration stays unset when the input can't be read as media.
            }
            if (clipping != null && clipping.endPositionUs != Long.MIN_VALUE) {
                durationMs = (clipping.endPositionUs - clipping.startPositionUs) / 1000;
            } else if (clipping != null && durationMs != Long.MIN_VALUE + 1) {
                durationMs = Math.max(0, durationMs - clipping.startPositionUs / 1000);
            }
            result.a = durationMs;
        }
    }
}
