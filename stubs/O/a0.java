// Stand-in for an obfuscated androidx lambda class (O.a0) that receives an activity result.
package O;

import androidx.activity.result.ActivityResult;
import kotlin.jvm.functions.Function1;

public final class a0 {
    private final Function1<ActivityResult, ?> onResult;

    public a0(Function1<ActivityResult, ?> onResult) {
        this.onResult = onResult;
    }

    public Object invoke(ActivityResult result) {
        return onResult.invoke(result);
    }
}
