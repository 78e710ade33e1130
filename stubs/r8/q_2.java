// Stand-in for kotlin.text.StringsKt under its obfuscated name: startsWith.
package r8;

import kotlin.text.StringsKt;

public final class q_2 {
    private q_2() {
    }

    public static boolean E(String value, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(value, prefix, ignoreCase);
    }
}
