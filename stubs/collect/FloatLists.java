// Stand-in for kotlin.collections.CollectionsKt.toFloatArray under an invented name.
package collect;

import java.util.Collection;
import kotlin.collections.CollectionsKt;

public final class FloatLists {
    private FloatLists() {
    }

    public static float[] toFloatArray(Collection<Float> values) {
        return CollectionsKt.toFloatArray(values);
    }
}
