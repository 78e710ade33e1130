/*
 * Serves the "social_live/video_edit" channel with two media operations. getMediaInfo reads a
 * file's size, metadata and track formats into an ordered map. exportVideo turns a source file and
 * edit settings into one media item with optional clipping, rotation, speed and scaling effects,
 * wraps it in a composition, sets up an exporter for optional re-encoding and bitrate, and starts
 * writing outputPath. The outcome reaches the caller's callback through ExportResultLogger as an
 * error or as null.
 */
package app.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import g0.A_2;
import g0.B_2;
import g0.C_2;
import g0.D;
import g0.F_2;
import g0.L_2;
import g0.x_2;
import g0.y_2;
import g0.z;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import j0.I_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import n0.e0_2;
import n0.h0_2;
import n0.l0_2;

import s4.y0_2;

import x1.k0_2;
import x1.r0_2;

import export.ExportCallback;

public final class VideoEditor {
    public final Context context;

    public VideoEditor(Context context, FlutterEngine engine) {
        this.context = context;
        new MethodChannel(engine.c.z, "social_live/video_edit").b(new MediaChannelHandler(this, 4));
    }

    /**
     * The map always has "bytes", which is 0 for a missing file. Absent metadata is stored as null,
     * and both readers are released even when they throw.
     */
    public static LinkedHashMap getMediaInfo(String path) throws IOException {
        LinkedHashMap m = MapsKt.linkedMapOf(new Pair[]{new Pair("bytes", Long.valueOf(new File(path).length()))});
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            String widthStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // toIntOrNull turns a non-numeric value into null, so width, height and rotation
            // become null instead of throwing.
            Integer width = widthStr != null ? StringsKt.toIntOrNull(widthStr) : null;
            String heightStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            Integer height = heightStr != null ? StringsKt.toIntOrNull(heightStr) : null;
            String rotStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Integer rotation = rotStr != null ? StringsKt.toIntOrNull(rotStr) : null;
            // a rotated video reports its dimensions swapped
            if (((rotation != null ? rotation : 0) % 180) != 0) {
                m.put("width", height);
                m.put("height", width);
            } else {
                m.put("width", width);
                m.put("height", height);
            }
            String durStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            m.put("durationMs", durStr != null ? StringsKt.toLongOrNull(durStr) : null);
            String bitStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            m.put("bitrate", bitStr != null ? StringsKt.toLongOrNull(bitStr) : null);
        } finally {
            metaRetriever.release();
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString("mime");
                if (mime != null) {
                    // hasAudio is only ever set to true; a file without an audio track has no
                    // hasAudio key at all.
                    if (StringsKt.startsWith(mime, "audio/", false)) m.put("hasAudio", true);
                    // The containsKey check takes codec and hdr from the first video track only;
                    // with no video track, neither key is present.
                    if (StringsKt.startsWith(mime, "video/", false) && !m.containsKey("codec")) {
                        m.put("codec", mime);
                        Integer colorTransfer = format.containsKey("color-transfer") ? format.getInteger("color-transfer") : null;
                        // Dolby Vision counts as HDR regardless of transfer.
                        m.put("hdr", (colorTransfer != null && colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084) || (colorTransfer != null && colorTransfer == MediaFormat.COLOR_TRANSFER_HLG) || mime.equals("video/dolby-vision"));
                    }
                }
            }
        } finally {
            extractor.release();
        }
        return m;
    }

    public final void exportVideo(String inputPath, String outputPath, boolean mute, float speed, int turns, Long startMs, Long durationMs, boolean reencode, Integer shortSide, Integer videoBitrate, ExportCallback callback) {
        x_2 clipBuilder = new x_2();
        y0_2 noAudioProcessors = y0_2.z;
        List noStreamKeys = Collections.EMPTY_LIST;
        y0_2 noSubtitles = y0_2.z;
        A_2 liveBuilder = new A_2();
        D requestMetadata = D.a;
        Uri uri = Uri.fromFile(new File(inputPath));
        C_2 localConfiguration = null;
        // Clipping applies only when both startMs and durationMs are given. The end is derived
        // from startMs + durationMs, so durationMs is a length rather than an end time. Start is
        // checked to be non-negative, and end to be non-negative or Long.MIN_VALUE.
        if (startMs != null && durationMs != null) {
            x_2 builder = new x_2();
            long start = I_2.P(startMs);
            com.google.android.gms.internal.auth.h_2.k(start >= 0);
            builder.a = start;
            long end = I_2.P(startMs + durationMs);
            com.google.android.gms.internal.auth.h_2.k(end == Long.MIN_VALUE || end >= 0);
            builder.b = end;
            clipBuilder = new y_2(builder).a();
        }
        ArrayList effects = new ArrayList<>();
        // Reduces any turn count, negatives included, to 0 to 3: turns -1 gives 3 and turns 5
        // gives 1.
        int norm = ((turns % 4) + 4) % 4;
        if (norm != 0) {
            // The angle is 360 minus 90 per quarter turn: norm 1 gives 270 degrees and norm 3
            // gives 90; norm 0 adds no rotation effect.
            float degrees = (360 - (norm * 90)) % 360.0f;
            if (degrees < 0) degrees += 360.0f;
            effects.add(new h0_2(degrees));
        }
        // Speed is applied one of two ways: as a video effect when muted, or as a ConstantTimeline
        // on the item when audio is kept (below). A speed of 1.0 adds neither.
        if (speed != 1.0f && mute) {
            effects.add(new l0_2(speed));
        }
        if (shortSide != null) {
            int shortSideVal = shortSide;
            // shortSide must be positive; the check gets the value and a message that names it.
            com.google.android.gms.internal.auth.h_2.f(shortSideVal, "shortSide %s must be positive", shortSideVal > 0);
            effects.add(new e0_2(-1, shortSideVal, true));
        }
        if (uri != null) {
            localConfiguration = new C_2(uri, null, null, noStreamKeys, noSubtitles, -9223372036854775807L);
        }
        z clipping = new z(clipBuilder);
        B_2 liveConfiguration = new B_2(liveBuilder);
        F_2 mediaItem = new F_2("", clipping, localConfiguration, liveConfiguration, g0.I_2.B, requestMetadata);
        x1.w_2 itemBuilder = new x1.w_2(mediaItem);
        itemBuilder.b = mute;
        itemBuilder.f = new x1.D(noAudioProcessors, effects);
        if (speed != 1.0f && !mute) {
            itemBuilder.g = new ConstantTimeline(speed, 0);
        }
        // Any earlier file at outputPath is removed first, and a false result for a missing file
        // is ignored; the size logged on success then reflects only this export.
        new File(outputPath).delete();
        x1.x_2[] items = new x1.x_2[]{new x1.x_2(itemBuilder)};
        x1.y_2 composition = new x1.y_2(new n7.x_2(items));
        x1.k exportComp = new x1.k(composition, new x1.y_2[0]);
        // reencode sets this composition field, and below it also sets the output MIME type
        // derived from "video/avc", after that type passes the video-MIME check.
        exportComp.f = reencode ? 2 : 0;
        x1.k exportBuilt = exportComp.a();
        Context ctx = this.context;
        k0_2 exporterBuilder = new k0_2(ctx);
        if (reencode) {
            String mime = L_2.n("video/avc");
            com.google.android.gms.internal.auth.h_2.j("Not a video MIME type: %s", mime, L_2.m(mime));
            exporterBuilder.b = mime;
        }
        // Only the bitrate argument of the encoder settings comes from the caller; all the others
        // are fixed values.
        if (videoBitrate != null) {
            x1.r_2 encoderBuilder = new x1.r_2(ctx);
            encoderBuilder.x = new r0_2(videoBitrate, 1, -1, -1, 1.0f, -1, -1, -1L, -1, -1, -1);
            exporterBuilder.k = new x1.r_2(encoderBuilder);
        }
        // The logger gets norm rather than the raw turns, so logs show the reduced count; it is
        // registered before the exporter is built and started.
        ExportResultLogger log = new ExportResultLogger(outputPath, callback, mute, speed, norm);
        exporterBuilder.h.a(log);
        // Builds the exporter and starts exporting to outputPath; completion is reported later
        // through the logger.
        exporterBuilder.a().d(exportBuilt, outputPath);
    }
}
