// Stand-in for an obfuscated androidx lambda class (O.a0) that receives an activity result.
package O;

import kotlin.jvm.functions.Function1;

public final class a0 {
    private final Function1<h.a_2, ?> onResult;

    public a0(Function1<h.a_2, ?> onResult) {
        this.onResult = onResult;
    }

    public Object invoke(h.a_2 result) {
        return onResult.invoke(result);
    }
}
