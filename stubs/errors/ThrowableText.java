// Stand-in for kotlin.sequences.SequencesKt.generateSequence and joinToString under an invented name.
package errors;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class ThrowableText {
    private ThrowableText() {
    }

    /** seed, next(seed), next(next(seed)), ... up to the first null. */
    public static Sequence<Throwable> chain(Throwable seed, Function1<Throwable, Throwable> next) {
        return SequencesKt.generateSequence(seed, next);
    }

    public static String join(Sequence<?> items, String separator) {
        return SequencesKt.joinToString(items, separator, "", "", -1, "...", null);
    }
}
