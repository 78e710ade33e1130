// Stand-in for WebRTC's PeerConnection (org.webrtc): whether its audio is played out; no connection is made.
package org.webrtc;

public class PeerConnection {
    private volatile boolean audioPlayout = true;
    private volatile int playoutChanges;

    public void setAudioPlayout(boolean playout) {
        audioPlayout = playout;
        playoutChanges++;
    }

    public boolean isAudioPlayout() {
        return audioPlayout;
    }

    /** How often setAudioPlayout was called. */
    public int getPlayoutChanges() {
        return playoutChanges;
    }
}
