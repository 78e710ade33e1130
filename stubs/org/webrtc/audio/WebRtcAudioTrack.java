// Stand-in for WebRTC's WebRtcAudioTrack (org.webrtc.audio): the attributes its AudioTrack is opened with; no track plays.
package org.webrtc.audio;

import android.media.AudioAttributes;

public class WebRtcAudioTrack {
    public AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();
}
