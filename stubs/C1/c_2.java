// Stand-in for an obfuscated Runnable wrapper (C1.c_2): runs a Kotlin Function0 (kind 24, the only kind callers use).
package C1;

import kotlin.jvm.functions.Function0;

public final class c_2 implements Runnable {
    public final Object a;
    public final int b;

    public c_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        ((Function0<?>) a).invoke();
    }
}
