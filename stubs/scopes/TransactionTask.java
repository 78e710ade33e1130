// Stand-in for Sentry's transaction-binding scope callbacks, merged under an invented name (kinds 15 and 18).
package scopes;

import io.sentry.IScope;
import io.sentry.ITransaction;
import io.sentry.Scope;
import io.sentry.android.core.internal.gestures.g;

/**
 * Binds a transaction to the scope when the scope has none: kind 15 the given transaction, kind 18
 * the UI transaction of a gesture listener. A transaction already on the scope stays.
 */
public final class TransactionTask implements Scope.IWithTransaction {
    public final int kind;
    public final Object target;
    public final IScope scope;

    public TransactionTask(int kind, Object target, IScope scope) {
        this.kind = kind;
        this.target = target;
        this.scope = scope;
    }

    @Override
    public void accept(ITransaction current) {
        if (current != null) return;
        ITransaction transaction = kind == 18 ? ((g) target).activeTransaction : (ITransaction) target;
        scope.setTransaction(transaction);
    }
}
