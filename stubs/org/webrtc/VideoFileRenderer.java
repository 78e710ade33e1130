// Stand-in for WebRTC's VideoFileRenderer (org.webrtc): writes the frames it is given to a Y4M file.
// d is the file-thread body of renderFrame under its obfuscated name.
package org.webrtc;

import app.tasks.DispatchRunnable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream videoOutFile;
    private final ExecutorService fileThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "VideoFileRendererFileThread"));
    public int frameCount;

    /**
     * Unlike WebRTC's constructor, this one takes no EGL context, because no frame is converted on
     * a GL thread.
     */
    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight) throws IOException {
        videoOutFile = new FileOutputStream(outputFile);
        String header = "YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n";
        videoOutFile.write(header.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public void onFrame(VideoFrame frame) {
        frame.retain();
        // Each frame is written at its own size and rotation, whereas WebRTC's renderer first
        // crops and scales it to the header's size and applies its rotation.
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        fileThread.execute(new DispatchRunnable(this, i420, frame, 29));
    }

    /** Waits for the queued frames to be written, then closes the file. */
    public void release() {
        fileThread.shutdown();
        try {
            fileThread.awaitTermination(5, TimeUnit.SECONDS);
            videoOutFile.close();
        } catch (InterruptedException | IOException e) {
            throw new RuntimeException("Error closing output file", e);
        }
    }

    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer i420, VideoFrame frame) {
        try {
            renderer.videoOutFile.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            int width = i420.getWidth();
            int height = i420.getHeight();
            writePlane(renderer.videoOutFile, i420.getDataY(), i420.getStrideY(), width, height);
            writePlane(renderer.videoOutFile, i420.getDataU(), i420.getStrideU(), (width + 1) / 2, (height + 1) / 2);
            writePlane(renderer.videoOutFile, i420.getDataV(), i420.getStrideV(), (width + 1) / 2, (height + 1) / 2);
            renderer.frameCount++;
        } catch (IOException e) {
            throw new RuntimeException("Error writing video to disk", e);
        } finally {
            i420.release();
            frame.release();
        }
    }

    private static void writePlane(FileOutputStream out, ByteBuffer plane, int stride, int width, int height) throws IOException {
        byte[] row = new byte[width];
        ByteBuffer data = plane.duplicate();
        for (int y = 0; y < height; y++) {
            data.position(y * stride);
            data.get(row, 0, width);
            out.write(row);
        }
    }
}
