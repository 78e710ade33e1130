// Stand-in for MediaPipe's BaseVisionTaskApi (com.google.mediapipe.tasks.vision.core): a task that can be
// closed, and that takes video frames only with increasing timestamps.
package com.google.mediapipe.tasks.vision.core;

public abstract class BaseVisionTaskApi implements AutoCloseable {
    private final RunningMode runningMode;
    private long lastTimestampMs = Long.MIN_VALUE;
    private boolean closed;

    protected BaseVisionTaskApi(RunningMode runningMode) {
        this.runningMode = runningMode;
    }

    /** Checks a video frame before it is processed, as the task runner does. */
    protected synchronized void checkVideoFrame(long timestampMs) {
        if (closed) {
            throw new IllegalStateException("The task has been closed");
        }
        if (runningMode != RunningMode.VIDEO) {
            throw new IllegalStateException("Task is not initialized with the video mode. Current running mode:" + runningMode);
        }
        if (timestampMs <= lastTimestampMs) {
            throw new IllegalArgumentException("Input timestamp must be monotonically increasing.");
        }
        lastTimestampMs = timestampMs;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
