// Stand-in for media3's Presentation (output size) under its obfuscated name; -1 leaves a side to the aspect ratio.
package n0;

public final class e0_2 {
    public final int width;
    public final int height;
    public final boolean shortSide;

    public e0_2(int width, int height, boolean shortSide) {
        this.width = width;
        this.height = height;
        this.shortSide = shortSide;
    }
}
