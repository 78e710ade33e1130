// Stand-in for Sentry's LazyEvaluator.Evaluator under its obfuscated name (io.sentry.util.f_2).
package io.sentry.util;

public interface f_2<T> {
    T evaluate();
}
