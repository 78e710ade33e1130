// Stand-in for flutter_webrtc's GetUserMediaImpl (com.cloudwebrtc.webrtc): the screen projection while the screen is shared.
package com.cloudwebrtc.webrtc;

import android.media.projection.MediaProjection;

public class GetUserMediaImpl {
    private volatile MediaProjection mediaProjection;

    public void setMediaProjection(MediaProjection projection) {
        this.mediaProjection = projection;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }
}
