// Stand-in for an obfuscated merged Sentry scope lambda (io.sentry.E0_2); kind 1 puts a given propagation context on the scope.
package io.sentry;

public final class E0_2 implements Scope.IWithPropagationContext {
    public final IScope scope;
    public final PropagationContext context;
    public final int kind;

    public E0_2(IScope scope, PropagationContext context, int kind) {
        this.scope = scope;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void accept(PropagationContext current) {
        if (kind == 1) {
            scope.setPropagationContext(context);
        }
    }
}
