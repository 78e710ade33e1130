// Stand-in for kotlin.text.StringsKt.trim under an invented name.
package text;

import kotlin.text.StringsKt;

public final class Strings {
    private Strings() {
    }

    public static CharSequence trim(CharSequence value) {
        return StringsKt.trim(value);
    }
}
