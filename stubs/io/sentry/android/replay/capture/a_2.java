// Stand-in for Sentry's replay-property change task under its obfuscated name (io.sentry.android.replay.capture.a_2): tells the change listener (c) that a property's value went from a to b.
package io.sentry.android.replay.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class a_2 implements Function0<Unit> {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    /** kind picks the property: 0 the replay id, 3 the screen the replay started on. */
    public a_2(Object oldValue, Object newValue, Object onChange, int kind) {
        this.a = oldValue;
        this.b = newValue;
        this.c = onChange;
        this.d = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke() {
        String property = d == 0 ? "replay.id" : "replay.screen-at-start";
        ((Function3<String, Object, Object, ?>) c).invoke(property, a, b);
        return Unit.INSTANCE;
    }
}
