// Stand-in for the Sequence of kotlin.collections.ArraysKt.asSequence under its obfuscated name.
package U7;

import java.util.Iterator;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.sequences.Sequence;

public final class k<T> implements Sequence<T> {
    private final T[] array;

    /** The second argument picks the merged lambda; 0 is the array's sequence, the only one used. */
    public k(T[] array, int kind) {
        if (kind != 0) throw new IllegalArgumentException("unknown sequence kind " + kind);
        this.array = array;
    }

    @Override
    public Iterator<T> iterator() {
        return ArrayIteratorKt.iterator(array);
    }
}
