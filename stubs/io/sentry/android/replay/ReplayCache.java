// Stand-in for Sentry's ReplayCache (io.sentry.android.replay): the segment values of one replay, kept in replay.properties in its folder.
package io.sentry.android.replay;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class ReplayCache implements Closeable {
    private final File replayCacheDir;
    private final Properties segmentValues = new Properties();
    private boolean closed;

    public ReplayCache(File replayCacheDir) {
        this.replayCacheDir = replayCacheDir;
    }

    /** persistSegmentValues under its obfuscated name: a null value removes the key. Nothing is written once closed. */
    public synchronized void o(String key, String value) {
        if (closed) {
            return;
        }
        if (value == null) {
            segmentValues.remove(key);
        } else {
            segmentValues.setProperty(key, value);
        }
        replayCacheDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(replayCacheDir, "replay.properties"))) {
            segmentValues.store(out, null);
        } catch (IOException e) {
            // As in Sentry, a failed write leaves the earlier file; the values stay in memory.
        }
    }

    public synchronized String getSegmentValue(String key) {
        return segmentValues.getProperty(key);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }
}
