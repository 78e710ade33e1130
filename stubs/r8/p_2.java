// Stand-in for kotlin.text.StringsKt under its obfuscated name: toIntOrNull and toLongOrNull.
package r8;

import kotlin.text.StringsKt;

public final class p_2 {
    private p_2() {
    }

    public static Integer w(String value) {
        return StringsKt.toIntOrNull(value);
    }

    public static Long x(String value) {
        return StringsKt.toLongOrNull(value);
    }
}
