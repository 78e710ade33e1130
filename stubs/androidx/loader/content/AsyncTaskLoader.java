// Stand-in for AndroidX's AsyncTaskLoader, as the sign-in loader uses it: forceLoad runs the work on a background
// thread and hands the result to the registered listener, unless the load was cancelled, abandoned or reset meanwhile.
package androidx.loader.content;

import android.util.Log;

import app.loader.ListenerLoaderInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class AsyncTaskLoader {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "task-loader");
        thread.setDaemon(true);
        return thread;
    });

    public ListenerLoaderInfo listener;
    public boolean started;
    public boolean abandoned;
    public boolean reset = true;
    public boolean contentChanged;
    /** Released by the parts of the work that finish elsewhere; the work may wait on it. */
    public final Semaphore semaphore = new Semaphore(0);

    private final Callable<?> work;
    private Future<?> running;
    // Bumped on each new or cancelled load, so a stale result is dropped.
    private int generation;

    public AsyncTaskLoader(Callable<?> work) {
        this.work = work;
    }

    /** True when a load was running and is now cancelled. */
    public synchronized boolean cancelLoad() {
        if (running == null) {
            return false;
        }
        running.cancel(false);
        running = null;
        generation++;
        return true;
    }

    public synchronized void forceLoad() {
        cancelLoad();
        int ticket = ++generation;
        running = POOL.submit(() -> {
            Object result;
            try {
                result = work.call();
            } catch (Exception e) {
                Log.w("TaskLoader", "Load failed", e);
                return;
            }
            deliver(ticket, result);
        });
    }

    private void deliver(int ticket, Object result) {
        ListenerLoaderInfo target;
        synchronized (this) {
            if (ticket != generation) {
                return;
            }
            running = null;
            if (abandoned || reset || listener == null) {
                return;
            }
            target = listener;
        }
        target.postValue(result);
    }
}
