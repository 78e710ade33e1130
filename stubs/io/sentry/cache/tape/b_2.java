// Stand-in for Sentry's in-memory ObjectQueue under its obfuscated name (io.sentry.cache.tape.b_2): used when no file can hold the queue.
package io.sentry.cache.tape;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    private final List<Object> elements = new ArrayList<>();

    public synchronized int size() {
        return elements.size();
    }

    public synchronized void add(Object element) {
        elements.add(element);
    }

    public synchronized Object peek() {
        return elements.isEmpty() ? null : elements.get(0);
    }

    public synchronized void remove() {
        if (!elements.isEmpty()) elements.remove(0);
    }

    public synchronized List<Object> asList() {
        return new ArrayList<>(elements);
    }
}
