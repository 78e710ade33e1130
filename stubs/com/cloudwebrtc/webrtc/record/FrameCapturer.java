// Stand-in for flutter_webrtc's FrameCapturer (com.cloudwebrtc.webrtc.record): takes one frame from a track, then leaves it.
package com.cloudwebrtc.webrtc.record;

import android.os.Handler;
import android.os.Looper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class FrameCapturer implements VideoSink {
    public final VideoTrack videoTrack;
    public int capturedWidth;
    public int capturedHeight;
    private boolean captured;

    public FrameCapturer(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
        videoTrack.addSink(this);
    }

    /**
     * Only the first frame is taken. The sink is removed on the main thread, not from inside the
     * track's delivery.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        if (captured) {
            return;
        }
        captured = true;
        capturedWidth = frame.getRotatedWidth();
        capturedHeight = frame.getRotatedHeight();
        new Handler(Looper.getMainLooper()).post(new app.effects.DispatchRunnable(this, 6));
    }

    /** The posted step: the capturer leaves the track. */
    public static void a(FrameCapturer capturer) {
        capturer.videoTrack.removeSink(capturer);
    }
}
