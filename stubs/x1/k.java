// Stand-in for media3's Composition (and its Builder) under its obfuscated name: sequences and HDR mode (f).
package x1;

public final class k {
    public final y_2 sequence;
    public final y_2[] moreSequences;
    /** 0 keeps HDR, 2 tone-maps HDR to SDR with OpenGL. */
    public int f;

    public k(y_2 sequence, y_2[] moreSequences) {
        this.sequence = sequence;
        this.moreSequences = moreSequences.clone();
    }

    /** build */
    public k a() {
        k built = new k(sequence, moreSequences);
        built.f = f;
        return built;
    }
}
