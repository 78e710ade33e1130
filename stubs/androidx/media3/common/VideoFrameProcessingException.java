// Stand-in for media3's VideoFrameProcessingException (androidx.media3.common).
package androidx.media3.common;

/**
 * Unlike media3's class, this stub has no presentationTimeUs field.
 */
public class VideoFrameProcessingException extends Exception {
    public VideoFrameProcessingException(String message) {
        super(message);
    }

    public VideoFrameProcessingException(Throwable cause) {
        super(cause);
    }
}
