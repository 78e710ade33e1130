// Stand-in for an obfuscated Sentry Android evaluator (io.sentry.android.core.Y_2); kind 5 tells whether this app's
// process has foreground importance.
package io.sentry.android.core;

import android.app.ActivityManager;

import io.sentry.util.f_2;

public final class Y_2 implements f_2<Object> {
    public final int kind;

    public Y_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object evaluate() {
        if (kind != 5) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
