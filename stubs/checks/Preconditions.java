// Stand-in for Guava's Preconditions (com.google.common.base).
package checks;

import java.util.Objects;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
