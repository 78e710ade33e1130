// Stand-in for the Flutter engine's image decode metadata: receives the image size once the header is read.
package imaging;

public final class DecodeRequest {
    public int width = -1;
    public int height = -1;

    public void onImageHeader(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
