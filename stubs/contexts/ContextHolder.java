// Stand-in for a dependency-injection instance factory that provides the Context.
package contexts;

import android.content.Context;

import provision.ValueProvider;

public final class ContextHolder implements ValueProvider {
    public final Context context;
    public final int kind;
    public final boolean flag;

    public ContextHolder(Context context, int kind, boolean flag) {
        this.context = context;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public Object get() {
        return context;
    }
}
