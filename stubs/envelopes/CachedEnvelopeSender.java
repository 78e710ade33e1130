// Stand-in for Sentry's "send cached envelopes" task (the runnable SendFireAndForget): when run, hands every envelope
// cached in the directory to the envelope sender.
package envelopes;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.v_2;

import java.io.File;

public final class CachedEnvelopeSender implements Runnable {
    public final String dirPath;
    private final ILogger logger;
    private final v_2 sender;
    private final File directory;

    public CachedEnvelopeSender(String dirPath, ILogger logger, v_2 sender, File directory) {
        this.dirPath = dirPath;
        this.logger = logger;
        this.sender = sender;
        this.directory = directory;
    }

    @Override
    public void run() {
        logger.B(SentryLevel.DEBUG, "Started processing cached files from " + dirPath);
        sender.processDirectory(directory);
        logger.B(SentryLevel.DEBUG, "Finished processing cached files from " + dirPath);
    }
}
