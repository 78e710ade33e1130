package app.render;

/**
 * The GL textures one beauty pass leaves behind. A texture id of 0 means that stage did not run
 * in this pass.
 */
public final class BeautyTextures {
    public final int inputTex;
    public final int smoothedTex;
    public final int closedTex;
    public final int reclosedTex;

    public BeautyTextures(int inputTex, int smoothedTex, int closedTex, int reclosedTex) {
        this.inputTex = inputTex;
        this.smoothedTex = smoothedTex;
        this.closedTex = closedTex;
        this.reclosedTex = reclosedTex;
    }
}
