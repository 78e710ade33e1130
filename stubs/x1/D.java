// Stand-in for media3's Effects under its obfuscated name: audio processors and video effects.
package x1;

import java.util.List;

public final class D {
    public final s4.y0_2 audioProcessors;
    public final List videoEffects;

    public D(s4.y0_2 audioProcessors, List videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
