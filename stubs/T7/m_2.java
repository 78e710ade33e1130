// Stand-in for kotlin.Unit under its obfuscated name.
package T7;

import kotlin.Unit;

public final class m_2 {
    public static final Unit a = Unit.INSTANCE;

    private m_2() {
    }
}
