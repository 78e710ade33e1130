// Stand-in for flutter_webrtc's AudioProcessingController (com.cloudwebrtc.webrtc.audio): the capture post-processing adapter.
package com.cloudwebrtc.webrtc.audio;

public class AudioProcessingController {
    public final AudioProcessingAdapter capturePostProcessing = new AudioProcessingAdapter();
    public final AudioProcessingAdapter renderPreProcessing = new AudioProcessingAdapter();
}
