// Stand-in for Sentry's LazyEvaluator (io.sentry.util): evaluates once, on first use.
package io.sentry.util;

public final class LazyEvaluator<T> {
    private final f_2<T> evaluator;
    private volatile boolean evaluated;
    private T value;

    public LazyEvaluator(f_2<T> evaluator) {
        this.evaluator = evaluator;
    }

    public T getValue() {
        if (!evaluated) {
            synchronized (this) {
                if (!evaluated) {
                    value = evaluator.evaluate();
                    // A null result stays cached; Sentry re-evaluates while null.
                    evaluated = true;
                }
            }
        }
        return value;
    }
}
