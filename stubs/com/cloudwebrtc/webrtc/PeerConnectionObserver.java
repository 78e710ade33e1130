// Stand-in for flutter_webrtc's PeerConnectionObserver (com.cloudwebrtc.webrtc): holds one peer connection.
package com.cloudwebrtc.webrtc;

import org.webrtc.PeerConnection;

public class PeerConnectionObserver {
    private final PeerConnection peerConnection;

    public PeerConnectionObserver(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }
}
