// Stand-in for media3's VideoFrameProcessor.Listener / VideoGraph.Listener.
package player;

import androidx.media3.common.VideoFrameProcessingException;

public interface PlayerListener {
    /** onError. */
    void dispatchEvent(VideoFrameProcessingException event);

    /** onOutputSizeChanged. */
    void onSizeChanged(int width, int height);

    /** onOutputFrameAvailableForRendering. */
    void onPositionChanged(long presentationTimeUs, boolean isRedrawnFrame);

    /** onOutputFrameRateChanged. */
    void setTextScaleFactor(float frameRate);

    /** onEnded. */
    void flushQueue();
}
