// Stand-in for AppCompat's ActionMenuPresenter (androidx.appcompat.widget), under its obfuscated name: the menu it
// presents and the callback it reports to.
package androidx.appcompat.widget;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public class b_2 {
    /** The presenter's own menu. */
    public MenuBuilder x;
    /** The presenter's callback. */
    public MenuPresenter.Callback z;

    public b_2(MenuBuilder menu, MenuPresenter.Callback callback) {
        this.x = menu;
        this.z = callback;
    }
}
