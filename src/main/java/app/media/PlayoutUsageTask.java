/*
 * Runnable that switches the WebRTC audio output between media/music and voice-call/speech
 * attributes by writing its public audioAttributes field through reflection, then restarts playout
 * on the peer connection if the handle has one. Each run logs the outcome with the elapsed time,
 * cancels the timeout on the controller's main handler and reports success or failure to the
 * callback.
 */
package app.media;

import android.media.AudioAttributes;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import holders.AudioDeviceHandle;
import app.push.PlayoutCallback;
import app.tasks.DispatchRunnable;

public final class PlayoutUsageTask implements Runnable {
    public final boolean mediaUsage;
    public final String reason;
    public final AndroidPlayoutController controller;
    public final AudioDeviceHandle peerHolder;
    public final PlayoutCallback callback;
    public final long startTime;
    public final DispatchRunnable timeoutTask;

    public PlayoutUsageTask(AndroidPlayoutController controller, AudioDeviceHandle peerHolder, boolean mediaUsage, String reason, long startTime, DispatchRunnable timeoutTask, PlayoutCallback callback) {
        this.controller = controller;
        this.peerHolder = peerHolder;
        this.mediaUsage = mediaUsage;
        this.reason = reason;
        this.startTime = startTime;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Stays true unless a step throws; any Throwable, including a missing field or method or a
        // null audio output, turns it false.
        boolean ok = true;
        Object audioOutput = this.peerHolder.audioOutput;
        try {
            Field field = audioOutput.getClass().getField("audioAttributes");
            field.setAccessible(true);
            Object attrs;
            if (this.mediaUsage) {
                attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            } else {
                attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            }
            field.set(audioOutput, attrs);
            Object pc = this.peerHolder.peerConnection;
            if (pc != null) {
                // toggle playout off and on so the new attributes take effect
                Method m = pc.getClass().getMethod("setAudioPlayout", Boolean.TYPE);
                m.invoke(pc, false);
                m.invoke(pc, true);
            }
        } catch (Throwable t) {
            ok = false;
            Log.w("PlayoutUsage", "setPlayoutUsage(" + this.reason + ") restart failed", t);
        }
        // startTime must come from SystemClock.elapsedRealtime, because the elapsed time is
        // computed against that clock.
        Log.i("PlayoutUsage", "setPlayoutUsage(" + this.reason + ") done ok=" + ok + " in " + (android.os.SystemClock.elapsedRealtime() - this.startTime) + "ms");
        // Cancelling the timeout before the callback keeps it from also firing once this task has
        // reported; it only matches a timeout that was posted to mainHandler.
        this.controller.mainHandler.removeCallbacks(this.timeoutTask);
        this.callback.invoke(ok);
    }
}
