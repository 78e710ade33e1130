// Stand-in for an obfuscated merged Runnable (io.sentry.android.replay.capture.c_2); kind 0 runs a replay property change task.
package io.sentry.android.replay.capture;

public final class c_2 implements Runnable {
    public final a_2 task;
    public final int kind;

    public c_2(a_2 task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        task.invoke();
    }
}
