// Stand-in for AppCompat's ActionMenuPresenter (androidx.appcompat.widget), under its obfuscated name: the menu it
// presents and the callback it reports to.
package androidx.appcompat.widget;

import menu.MenuCallback;
import menu.MenuModel;

public class b_2 {
    /** The presenter's own menu. */
    public MenuModel x;
    /** The presenter's callback. */
    public MenuCallback z;

    public b_2(MenuModel menu, MenuCallback callback) {
        this.x = menu;
        this.z = callback;
    }
}
