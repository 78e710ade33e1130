// Stand-in for Sentry's screenshot recorder under its obfuscated name (io.sentry.android.replay.screenshot.c_2).
package io.sentry.android.replay.screenshot;

import android.graphics.Matrix;

import app.replay.LazyTask;
import io.sentry.android.replay.ScreenshotRecorderConfig;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class c_2 {
    public final ScreenshotRecorderConfig d;
    /** The matrix that scales a view's drawing down to the recording size, made on first use. */
    public final Lazy<Object> prescaledMatrix;

    public c_2(ScreenshotRecorderConfig config) {
        this.d = config;
        this.prescaledMatrix = LazyKt.lazy(new LazyTask(this, 8));
    }

    public Matrix getPrescaledMatrix() {
        return (Matrix) prescaledMatrix.getValue();
    }
}
