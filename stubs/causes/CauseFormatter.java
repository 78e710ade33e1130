// Stand-in for an invented Kotlin lambda, { it.cause }: the next link of an exception's cause chain.
package causes;

import kotlin.jvm.functions.Function1;

public final class CauseFormatter implements Function1<Throwable, Throwable> {
    public final int kind;

    public CauseFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Throwable invoke(Throwable throwable) {
        return throwable.getCause();
    }
}
