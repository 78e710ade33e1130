// Stand-in for Sentry's app-state lifecycle observer under its obfuscated name (io.sentry.android.core.G_2): keeps AppState's in-background flag.
package io.sentry.android.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.t_2;

public final class G_2 implements LifecycleEventObserver {
    @Override
    public void onStateChanged(t_2 source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            H_2.z.y = Boolean.FALSE;
        } else if (event == Lifecycle.Event.ON_STOP) {
            H_2.z.y = Boolean.TRUE;
        }
    }
}
