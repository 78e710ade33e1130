// Stand-in for kotlin.collections.EmptyList under its obfuscated name.
package U7;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class t_2 {
    public static final List<Object> i = CollectionsKt.emptyList();

    private t_2() {
    }
}
