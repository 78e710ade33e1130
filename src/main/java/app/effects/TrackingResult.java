/*
 * A mutable holder for one tracking output: landmarks, confidence and a timestamp.
 */
package app.effects;

public final class TrackingResult {
    public float confidence;
    public FaceLandmarks landmarks;
    public long timestampNanos;
}
