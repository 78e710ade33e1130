// Stand-in for Guava's ImmutableList under its obfuscated name: a read-only list.
package s4;

import java.util.AbstractList;

public class K_2 extends AbstractList<Object> {
    private final Object[] items;

    public K_2(Object[] items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
