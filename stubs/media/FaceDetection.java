// Stand-in for a detection plugin's result (an invented package): the payload sent to Dart.
package media;

public final class FaceDetection {
    public final Object payload;

    public FaceDetection(Object payload) {
        this.payload = payload;
    }
}
