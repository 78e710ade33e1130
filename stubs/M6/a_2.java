// Stand-in for an obfuscated Kotlin lambda, { it.cause }: the next link of an exception's cause chain.
package M6;

import kotlin.jvm.functions.Function1;

public final class a_2 implements Function1<Throwable, Throwable> {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Throwable invoke(Throwable throwable) {
        return throwable.getCause();
    }
}
