// Stand-in for Sentry's SentryOptions (io.sentry): the logger, thread checker, replay controller and continuous profiler the SDK parts share.
package io.sentry;

import android.os.Looper;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.util.thread.IThreadChecker;

public class SentryOptions {
    // As in Sentry, replay and continuous profiling do nothing until an integration installs them.
    private ReplayController replayController = () -> { };
    private IContinuousProfiler continuousProfiler = isTerminating -> { };
    /**
     * Unlike Sentry, whose default logger is a no-op until debug is turned on, this one writes
     * every level to Logcat under the tag Sentry, with ERROR and FATAL as Log.ERROR, WARNING as
     * Log.WARN and the rest as Log.DEBUG.
     */
    private ILogger logger = (level, message, throwable) -> Log.println(
        level == SentryLevel.ERROR || level == SentryLevel.FATAL ? Log.ERROR : level == SentryLevel.WARNING ? Log.WARN : Log.DEBUG,
        "Sentry", throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    /**
     * The thread checker is fixed to a main-looper comparison and has no setter, unlike Sentry's
     * replaceable one.
     */
    private final IThreadChecker threadChecker = () -> Looper.getMainLooper().getThread() == Thread.currentThread();

    public ReplayController getReplayController() {
        return replayController;
    }

    public void setReplayController(ReplayController replayController) {
        this.replayController = replayController;
    }

    public IContinuousProfiler getContinuousProfiler() {
        return continuousProfiler;
    }

    public void setContinuousProfiler(IContinuousProfiler continuousProfiler) {
        this.continuousProfiler = continuousProfiler;
    }

    private final List<String> inAppIncludes = new CopyOnWriteArrayList<>();
    private final List<String> inAppExcludes = new CopyOnWriteArrayList<>();
    private String cacheDirPath;
    private ILogger fatalLogger = d0_2.i;
    private long flushTimeoutMillis = 15000;
    private int maxQueueSize = 30;
    // An envelope is stored as text whose first line is its JSON header; anything else is not an envelope.
    private ISerializer serializer = stream -> {
        String text = new String(readAll(stream), StandardCharsets.UTF_8);
        int end = text.indexOf('\n');
        try {
            new JSONObject(end < 0 ? text : text.substring(0, end));
            return text;
        } catch (JSONException e) {
            return null;
        }
    };

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public List<String> getInAppIncludes() {
        return inAppIncludes;
    }

    public void addInAppInclude(String prefix) {
        inAppIncludes.add(prefix);
    }

    public List<String> getInAppExcludes() {
        return inAppExcludes;
    }

    public void addInAppExclude(String prefix) {
        inAppExcludes.add(prefix);
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public void setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
    }

    public ILogger getFatalLogger() {
        return fatalLogger;
    }

    public void setFatalLogger(ILogger fatalLogger) {
        this.fatalLogger = fatalLogger;
    }

    public ISerializer getSerializer() {
        return serializer;
    }

    public void setSerializer(ISerializer serializer) {
        this.serializer = serializer;
    }

    public long getFlushTimeoutMillis() {
        return flushTimeoutMillis;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public IThreadChecker getThreadChecker() {
        return threadChecker;
    }

    private long maxAttachmentSize = 20 * 1024 * 1024;
    private int maxBreadcrumbs = 100;

    public long getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    public void setMaxAttachmentSize(long maxAttachmentSize) {
        this.maxAttachmentSize = maxAttachmentSize;
    }

    public int getMaxBreadcrumbs() {
        return maxBreadcrumbs;
    }

    public void setMaxBreadcrumbs(int maxBreadcrumbs) {
        this.maxBreadcrumbs = maxBreadcrumbs;
    }
}
