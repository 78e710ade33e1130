/*
 * Runs engine work: kind 0 handles the pending frame, and any other kind closes the landmarker.
 */
package app.effects;

import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;

public final class WorkerTask implements Runnable {
    public final int kind;
    public final EffectsEngine tracker;

    public WorkerTask(EffectsEngine tracker, int kind) {
        this.kind = kind;
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EffectsEngine faceTracker = this.tracker;
                FrameInfo frame = faceTracker.pendingFrame;
                if (frame != null) {
                    // The slot is cleared before any checks, so the frame is consumed even when it
                    // is then skipped, and a second run without a new frame does nothing.
                    faceTracker.pendingFrame = null;
                    // Nothing runs once the engine has failed or has no handler, and a null from
                    // beginFrame also skips the frame.
                    if (!faceTracker.failed && faceTracker.handler != null) {
                        StateFlags flags = faceTracker.beginFrame();
                        if (flags != null) {
                            try {
                                faceTracker.lastTapMs = frame.timestampMs;
                                faceTracker.submitFrame(flags, faceTracker.readPboImage(frame), frame);
                            } catch (Throwable e) {
                                faceTracker.onError(e);
                                if (flags.resetOnFailure) {
                                    faceTracker.trackerBusy.set(false);
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                EffectsEngine faceTracker = this.tracker;
                BaseVisionTaskApi baseVisionTaskApi = faceTracker.landmarker;
                if (baseVisionTaskApi != null) {
                    baseVisionTaskApi.close();
                }
                // The reference is nulled after close, and also when there was nothing to close.
                faceTracker.landmarker = null;
                return;
            }
        }
    }
}
