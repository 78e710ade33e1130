// Stand-in for kotlin.sequences.SequencesKt under its obfuscated name: generateSequence and joinToString.
package q8;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class i_2 {
    private i_2() {
    }

    /** seed, next(seed), next(next(seed)), ... up to the first null. */
    public static <T> Sequence<T> A(T seed, Function1<? super T, ? extends T> next) {
        return SequencesKt.generateSequence(seed, next);
    }

    public static String B(Sequence<?> items, String separator) {
        return SequencesKt.joinToString(items, separator, "", "", -1, "...", null);
    }
}
