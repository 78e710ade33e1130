// Stand-in for the bound reference result::success (an invented package), handed on as a Function1.
package channel;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultSuccessRef extends i8.g implements Function1<Object, Unit> {
    public ResultSuccessRef(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags, unused);
    }

    @Override
    public Unit invoke(Object value) {
        ((MethodChannel.Result) n).success(value);
        return Unit.INSTANCE;
    }
}
