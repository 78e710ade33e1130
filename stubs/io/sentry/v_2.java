// Stand-in for Sentry's EnvelopeSender (io.sentry), under its obfuscated name: hands the envelopes cached as files
// to the scopes and deletes each file once it is handed on.
package io.sentry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public final class v_2 {
    private final IScopes scopes;
    private final ISerializer serializer;
    private final ILogger logger;
    public final long flushTimeoutMillis;
    private final int maxQueueSize;

    public v_2(IScopes scopes, ISerializer serializer, ILogger logger, long flushTimeoutMillis, int maxQueueSize) {
        this.scopes = scopes;
        this.serializer = serializer;
        this.logger = logger;
        this.flushTimeoutMillis = flushTimeoutMillis;
        this.maxQueueSize = maxQueueSize;
    }

    /** Oldest first; at most maxQueueSize files per pass, the rest wait for the next one. */
    public void processDirectory(File directory) {
        File[] files = directory.listFiles(File::isFile);
        if (files == null) {
            logger.B(SentryLevel.ERROR, "Cache dir " + directory.getAbsolutePath() + " cannot be read.");
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && i < maxQueueSize; i++) {
            processFile(files[i]);
        }
    }

    public void processFile(File file) {
        if (!file.getName().endsWith(".envelope")) {
            logger.B(SentryLevel.DEBUG, "File '" + file.getAbsolutePath() + "' doesn't match extension expected.");
            return;
        }
        Object envelope;
        try (InputStream stream = new FileInputStream(file)) {
            envelope = serializer.deserializeEnvelope(stream);
        } catch (IOException e) {
            logger.log(SentryLevel.ERROR, "Error processing envelope.", e);
            return;
        }
        if (envelope == null) {
            logger.B(SentryLevel.ERROR, "Failed to deserialize cached envelope " + file.getAbsolutePath());
        } else {
            scopes.captureEnvelope(envelope);
        }
        // A file that cannot be read back never will be, so it goes too.
        if (!file.delete()) {
            logger.B(SentryLevel.ERROR, "Failed to delete: " + file.getAbsolutePath());
        }
    }
}
