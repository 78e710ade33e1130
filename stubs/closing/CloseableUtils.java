// Stand-in for kotlin.io.CloseableKt.closeFinally under an invented name.
package closing;

import java.io.Closeable;
import kotlin.io.CloseableKt;

public final class CloseableUtils {
    private CloseableUtils() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
