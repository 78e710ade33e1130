// Stand-in for WebRTC's JavaAudioDeviceModule (org.webrtc.audio): whether it records; no device is opened.
package org.webrtc.audio;

public class JavaAudioDeviceModule {
    private volatile boolean recording;
    /** The playout side, whose attributes the app swaps to change the playout usage. */
    public final WebRtcAudioTrack audioOutput = new WebRtcAudioTrack();

    public boolean requestStartRecording() {
        recording = true;
        return true;
    }

    public boolean requestStopRecording() {
        recording = false;
        return true;
    }

    public boolean isRecording() {
        return recording;
    }
}
