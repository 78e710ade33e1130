// Stand-in for flutter_webrtc's LocalTrack (com.cloudwebrtc.webrtc): a local media track the plugin created.
package com.cloudwebrtc.webrtc;

import org.webrtc.MediaStreamTrack;

public class LocalTrack {
    public final MediaStreamTrack track;

    public LocalTrack(MediaStreamTrack track) {
        this.track = track;
    }

    public String id() {
        return track.id();
    }
}
