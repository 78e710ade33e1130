// Stand-in for Sentry's Scope (io.sentry): the data a scope holds, and its callback interfaces.
package io.sentry;

import io.sentry.protocol.SentryId;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Scope implements IScope {
    public interface IWithTransaction {
        void accept(ITransaction transaction);
    }

    public interface IWithPropagationContext {
        void accept(PropagationContext context);
    }

    private volatile Session session;
    private volatile ITransaction transaction;
    /**
     * Unlike Sentry's Scope, which keeps at most maxBreadcrumbs entries in a circular queue, this
     * collection grows without bound, and addBreadcrumb runs no beforeBreadcrumb callback.
     */
    private final Collection<Object> breadcrumbs = new ConcurrentLinkedQueue<>();
    private volatile String screen;
    private volatile SentryId replayId = SentryId.EMPTY_ID;
    private volatile PropagationContext propagationContext = new PropagationContext();

    @Override
    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public ITransaction getTransaction() {
        return transaction;
    }

    @Override
    public void setTransaction(ITransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public Collection<Object> getBreadcrumbs() {
        return breadcrumbs;
    }

    public void addBreadcrumb(Object breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }

    @Override
    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    @Override
    public SentryId getReplayId() {
        return replayId;
    }

    @Override
    public void setReplayId(SentryId replayId) {
        this.replayId = replayId;
    }

    public PropagationContext getPropagationContext() {
        return propagationContext;
    }

    @Override
    public void setPropagationContext(PropagationContext context) {
        this.propagationContext = context;
    }

    @Override
    public synchronized void withTransaction(IWithTransaction callback) {
        callback.accept(transaction);
    }

    @Override
    public synchronized void withPropagationContext(IWithPropagationContext callback) {
        callback.accept(propagationContext);
    }
}
