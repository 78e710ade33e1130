// Stand-in for WebRTC's EglRenderer (org.webrtc): its frame and render listeners, kept on a render thread.
// Nothing is drawn; f and b are the render-thread bodies of the listener removals under their obfuscated names.
package org.webrtc;

import android.graphics.Bitmap;

import app.tasks.DispatchRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public interface RenderListener {
        void onRender(VideoFrame frame);
    }

    public final String name;
    final List<FrameListener> frameListeners = new ArrayList<>();
    final List<RenderListener> renderListeners = new ArrayList<>();
    private final ExecutorService renderThread;

    public EglRenderer(String name) {
        this.name = name;
        // WebRTC's EglRenderer starts its render thread in init; this stub starts it here in the
        // constructor.
        this.renderThread = Executors.newSingleThreadExecutor(r -> new Thread(r, name + "EglRenderer"));
    }

    public void addFrameListener(FrameListener listener) {
        renderThread.execute(() -> frameListeners.add(listener));
    }

    public void addRenderListener(RenderListener listener) {
        renderThread.execute(() -> renderListeners.add(listener));
    }

    /** Returns once the render thread has dropped the listener, so it gets no frame after this. */
    public void removeFrameListener(FrameListener listener) {
        // WebRTC's version throws when called on the render thread, but this stub has no such
        // check, so a call from that thread waits on the latch forever.
        CountDownLatch latch = new CountDownLatch(1);
        renderThread.execute(new DispatchRunnable(this, latch, listener, 27));
        awaitUninterruptibly(latch);
    }

    public void removeRenderListener(RenderListener listener) {
        CountDownLatch latch = new CountDownLatch(1);
        renderThread.execute(new DispatchRunnable(this, latch, listener, 28));
        awaitUninterruptibly(latch);
    }

    public List<FrameListener> frameListeners() {
        CountDownLatch latch = new CountDownLatch(1);
        List<FrameListener> copy = new ArrayList<>();
        renderThread.execute(() -> {
            copy.addAll(frameListeners);
            latch.countDown();
        });
        awaitUninterruptibly(latch);
        return copy;
    }

    public void release() {
        renderThread.shutdown();
    }

    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        latch.countDown();
        renderer.frameListeners.remove(listener);
    }

    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        latch.countDown();
        renderer.renderListeners.remove(listener);
    }

    private static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
