// Stand-in for media3's VideoEncoderSettings under its obfuscated name: the target bitrate is what callers set.
package x1;

public final class r0_2 {
    public final int bitrate;

    public r0_2(int bitrate, int bitrateMode, int profile, int level, float iFrameIntervalSeconds, int operatingRate,
                int priority, long repeatPreviousFrameIntervalUs, int encoderPerformanceParameters, int maxBFrames,
                int numNonBidirectionalTemporalLayers) {
        this.bitrate = bitrate;
    }
}
