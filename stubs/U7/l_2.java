// Stand-in for kotlin.collections.CollectionsKt under its obfuscated name; the receiver comes last where the callers put it last.
package U7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class l_2 {
    private l_2() {
    }

    /** receiver.plus(elements): the elements are appended to the receiver. */
    public static <T> ArrayList<T> a0(Iterable<? extends T> elements, Collection<? extends T> receiver) {
        ArrayList<T> result = new ArrayList<>(receiver);
        CollectionsKt.addAll(result, elements);
        return result;
    }

    /** joinToString; a null prefix or postfix is the default, empty. */
    public static <T> String X(Iterable<? extends T> receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
                               Function1<? super T, ? extends CharSequence> transform, int defaultsMask) {
        return CollectionsKt.joinToString(receiver, separator, prefix != null ? prefix : "", postfix != null ? postfix : "",
            -1, "...", transform);
    }

    /** getOrNull */
    public static <T> T U(int index, List<? extends T> receiver) {
        return CollectionsKt.getOrNull(receiver, index);
    }

    /** drop */
    public static <T> List<T> P(int n, Iterable<? extends T> receiver) {
        return CollectionsKt.drop(receiver, n);
    }

    /** firstOrNull of a list */
    public static <T> T T(List<? extends T> receiver) {
        return CollectionsKt.firstOrNull(receiver);
    }

    /** firstOrNull of any collection */
    public static <T> T S(Iterable<? extends T> receiver) {
        return CollectionsKt.firstOrNull(receiver);
    }
}
