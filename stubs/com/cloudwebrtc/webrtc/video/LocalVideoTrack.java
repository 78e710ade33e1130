// Stand-in for flutter_webrtc's LocalVideoTrack (com.cloudwebrtc.webrtc.video): a local camera track whose
// captured frames pass through the added processors, in order, before the track delivers them.
package com.cloudwebrtc.webrtc.video;

import com.cloudwebrtc.webrtc.LocalTrack;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.webrtc.VideoFrame;
import org.webrtc.VideoTrack;

public class LocalVideoTrack extends LocalTrack {
    /** Gets each captured frame and returns the frame to pass on (the same one, or a new one). */
    public interface ExternalVideoFrameProcessing {
        VideoFrame onFrame(VideoFrame frame);
    }

    public final VideoTrack videoTrack;
    private final List<ExternalVideoFrameProcessing> processors = new CopyOnWriteArrayList<>();

    public LocalVideoTrack(VideoTrack videoTrack) {
        super(videoTrack);
        this.videoTrack = videoTrack;
    }

    public void addProcessor(ExternalVideoFrameProcessing processor) {
        processors.add(processor);
    }

    public void removeProcessor(ExternalVideoFrameProcessing processor) {
        processors.remove(processor);
    }

    /** A frame from the camera: each processor's output feeds the next, and the last goes to the track's sinks. */
    public void onFrameCaptured(VideoFrame frame) {
        VideoFrame current = frame;
        for (ExternalVideoFrameProcessing processor : processors) {
            current = processor.onFrame(current);
        }
        videoTrack.deliver(current);
    }
}
