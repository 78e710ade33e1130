// Stand-in for AppCompat's MenuBuilder (androidx.appcompat.view.menu): a menu that can be closed, telling its
// presenters' callbacks.
package androidx.appcompat.view.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
    public final List<MenuPresenter.Callback> callbacks = new ArrayList<>();
    public boolean closed;

    public MenuBuilder getRootMenu() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        if (closed) {
            return;
        }
        closed = true;
        for (MenuPresenter.Callback callback : new ArrayList<>(callbacks)) {
            callback.onMenuClosed(this, allMenusAreClosing);
        }
    }
}
