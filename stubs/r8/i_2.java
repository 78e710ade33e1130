// Stand-in for kotlin.text.StringsKt under its obfuscated name: split on characters.
package r8;

import java.util.List;
import kotlin.text.StringsKt;

public final class i_2 {
    private i_2() {
    }

    /** split(*delimiters) */
    public static List<String> W(CharSequence receiver, char[] delimiters) {
        return StringsKt.split(receiver, delimiters, false, 0);
    }
}
