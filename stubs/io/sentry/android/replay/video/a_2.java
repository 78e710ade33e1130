// Stand-in for Sentry's replay muxer config under its obfuscated name (io.sentry.android.replay.video.a_2).
package io.sentry.android.replay.video;

import java.io.File;

public final class a_2 {
    /** The video file written. */
    public final File a;
    public final int b;
    public final int c;
    public final float d;
    public final int e;
    public final String f;

    /** Output file, width, height, frame rate, bit rate and MIME type of the replay video. */
    public a_2(File file, int width, int height, float frameRate, int bitRate, String mimeType) {
        this.a = file;
        this.b = width;
        this.c = height;
        this.d = frameRate;
        this.e = bitRate;
        this.f = mimeType;
    }
}
