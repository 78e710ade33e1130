// Stand-in for Kotlin's IntProgressionIterator under an invented name, with hasNext as a field that callers read.
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator<Integer> {
    private final int last;
    private int next;
    public boolean hasNext;

    /** Counts from first up to last, both included; an empty range has first > last. */
    public IntRangeIterator(int first, int last) {
        this.next = first;
        this.last = last;
        this.hasNext = first <= last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    public int nextInt() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        int value = next;
        if (value == last) {
            hasNext = false;
        } else {
            next++;
        }
        return value;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
