// Stand-in for Sentry's IScope (io.sentry): the members the SDK's scope callbacks use.
package io.sentry;

import io.sentry.protocol.SentryId;
import java.util.Collection;

public interface IScope {
    Session getSession();

    ITransaction getTransaction();

    void setTransaction(ITransaction transaction);

    Collection<Object> getBreadcrumbs();

    String getScreen();

    SentryId getReplayId();

    void setReplayId(SentryId replayId);

    void setPropagationContext(PropagationContext context);

    /** Calls the callback with the current transaction, or null. */
    void withTransaction(Scope.IWithTransaction callback);

    /** Calls the callback with the current propagation context. */
    void withPropagationContext(Scope.IWithPropagationContext callback);
}
