package app.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.async.TaskSource;
import app.tasks.DispatchRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

/**
 * A service that handles each start intent on its own worker thread, one at a time, and stops itself
 * once every intent it was given has been handled.
 */
public abstract class IntentHandlerService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private int lastStartId;
    private int pending;

    public abstract void handleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            lastStartId = startId;
            pending++;
        }
        if (intent == null) {
            finishOne();
            return START_NOT_STICKY;
        }
        processIntent(intent).addListener(result -> {
            finishOne();
            return Unit.INSTANCE;
        });
        // Redelivered if the process dies before the intent has been handled.
        return START_REDELIVER_INTENT;
    }

    /** Handles the intent on the worker; the task completes once it has been handled, even when that failed. */
    public TaskSource processIntent(Intent intent) {
        TaskSource done = new TaskSource();
        executor.execute(new DispatchRunnable(this, intent, done, 25));
        return done;
    }

    private void finishOne() {
        synchronized (lock) {
            if (--pending == 0) stopSelfResult(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
