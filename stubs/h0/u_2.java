// Stand-in for media3's SpeedProvider under its obfuscated name: getSpeed (B) and getNextSpeedChangeTimeUs (M).
package h0;

public interface u_2 {
    float B(long timeUs);

    long M(long timeUs);
}
