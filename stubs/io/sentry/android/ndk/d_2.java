// Stand-in for Sentry's NDK scope observer under its obfuscated name (io.sentry.android.ndk.d_2).
package io.sentry.android.ndk;

import app.tasks.DispatchRunnable;

import java.util.concurrent.Executor;

/** Passes scope changes to the native scope; the calls run on the given executor, as native calls may block. */
public final class d_2 {
    private final Executor executor;

    public d_2(Executor executor) {
        this.executor = executor;
    }

    public void addAttachment(byte[] bytes, String fileName) {
        executor.execute(new DispatchRunnable(23, this, bytes, fileName));
    }
}
