// Stand-in for flutter_webrtc's AudioProcessingAdapter (com.cloudwebrtc.webrtc.audio): runs the added processors on each frame.
package com.cloudwebrtc.webrtc.audio;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioProcessingAdapter {
    /** A processor of 10 ms audio frames: float samples, one band, written back in place. */
    public interface ExternalAudioFrameProcessing {
        void initialize(int sampleRateHz, int numChannels);

        void reset(int newRate);

        void process(int numBands, int numFrames, ByteBuffer buffer);
    }

    private final List<ExternalAudioFrameProcessing> processors = new CopyOnWriteArrayList<>();

    public void addProcessor(ExternalAudioFrameProcessing processor) {
        processors.add(processor);
    }

    public void removeProcessor(ExternalAudioFrameProcessing processor) {
        processors.remove(processor);
    }

    public void initialize(int sampleRateHz, int numChannels) {
        for (ExternalAudioFrameProcessing processor : processors) processor.initialize(sampleRateHz, numChannels);
    }

    public void reset(int newRate) {
        for (ExternalAudioFrameProcessing processor : processors) processor.reset(newRate);
    }

    /** What WebRTC's audio processing does with each captured frame: every processor in turn. */
    public void process(int numBands, int numFrames, ByteBuffer buffer) {
        for (ExternalAudioFrameProcessing processor : processors) processor.process(numBands, numFrames, buffer);
    }
}
