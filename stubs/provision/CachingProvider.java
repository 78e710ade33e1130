// Stand-in for Dagger's DoubleCheck: a provider that asks its source once and then keeps the value.
package provision;

public final class CachingProvider implements ValueProvider {
    private static final Object UNSET = new Object();

    private volatile ValueProvider source;
    private volatile Object instance = UNSET;

    private CachingProvider(ValueProvider source) {
        this.source = source;
    }

    /** Wrapping a provider that already caches would only add a second lock, so it is returned as it is. */
    public static CachingProvider of(ValueProvider source) {
        if (source instanceof CachingProvider) {
            return (CachingProvider) source;
        }
        return new CachingProvider(source);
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
