// Stand-in for AndroidX's SparseArrayCompat (androidx.collection): int keys kept sorted beside their values.
package androidx.collection;

import java.util.Arrays;

public final class SparseArrayCompat {
    public int[] keys = new int[4];
    public Object[] values = new Object[4];
    public int size;

    /**
     * Unlike AndroidX, put reuses no deleted slots and never compacts, and the capacity starts at
     * 4, not 10, then doubles.
     */
    public void put(int key, Object value) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        index = ~index;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, index, keys, index + 1, size - index);
        System.arraycopy(values, index, values, index + 1, size - index);
        keys[index] = key;
        values[index] = value;
        size++;
    }
}
