// Stand-in for Dagger's DoubleCheck: a provider that asks its source once and then keeps the value.
package dagger.internal;

import provision.ValueProvider;

public final class DoubleCheck implements ValueProvider {
    private static final Object UNSET = new Object();

    private volatile ValueProvider source;
    private volatile Object instance = UNSET;

    private DoubleCheck(ValueProvider source) {
        this.source = source;
    }

    /** Wrapping a provider that already caches would only add a second lock, so it is returned as it is. */
    public static DoubleCheck of(ValueProvider source) {
        if (source instanceof DoubleCheck) {
            return (DoubleCheck) source;
        }
        return new DoubleCheck(source);
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = source.get();
                    instance = result;
                    // The source is no longer needed once the value is kept.
                    source = null;
                }
            }
        }
        return result;
    }
}
