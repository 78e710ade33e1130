// Stand-in for media3's VideoFrameProcessor.Listener / VideoGraph.Listener.
package player;

public interface PlayerListener {
    /** onError. */
    void dispatchEvent(PlayerEvent event);

    /** onOutputSizeChanged. */
    void onSizeChanged(int width, int height);

    /** onOutputFrameAvailableForRendering. */
    void onPositionChanged(long presentationTimeUs, boolean isRedrawnFrame);

    /** onOutputFrameRateChanged. */
    void setTextScaleFactor(float frameRate);

    /** onEnded. */
    void flushQueue();
}
