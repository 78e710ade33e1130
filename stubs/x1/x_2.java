// Stand-in for media3's EditedMediaItem under its obfuscated name.
package x1;

public final class x_2 {
    public final g0.F_2 mediaItem;
    public final boolean removeAudio;
    public final D effects;
    public final h0.u_2 speedProvider;

    public x_2(w_2 builder) {
        this.mediaItem = builder.a;
        this.removeAudio = builder.b;
        this.effects = builder.f;
        this.speedProvider = builder.g;
    }
}
