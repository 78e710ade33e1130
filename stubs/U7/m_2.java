// Stand-in for kotlin.collections.CollectionsKt under its obfuscated name: listOf.
package U7;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class m_2 {
    private m_2() {
    }

    @SafeVarargs
    public static <T> List<T> E(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
