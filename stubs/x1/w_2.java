// Stand-in for media3's EditedMediaItem.Builder under its obfuscated name: removeAudio (b), effects (f), speed (g).
package x1;

public final class w_2 {
    public final g0.F_2 a;
    public boolean b;
    public D f = new D(s4.y0_2.z, s4.y0_2.z);
    public h0.u_2 g;

    public w_2(g0.F_2 mediaItem) {
        this.a = mediaItem;
    }
}
