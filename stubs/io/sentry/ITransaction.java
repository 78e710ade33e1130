// Stand-in for Sentry's ITransaction (io.sentry): a named transaction.
package io.sentry;

public interface ITransaction {
    String getName();
}
