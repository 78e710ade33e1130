// Stand-in for WebRTC's MediaStreamTrack (org.webrtc): a track known by its id.
package org.webrtc;

public abstract class MediaStreamTrack {
    private final String id;

    protected MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public abstract String kind();
}
