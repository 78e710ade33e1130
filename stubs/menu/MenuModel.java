// Stand-in for AppCompat's MenuBuilder (androidx.appcompat.view.menu): a menu that can be closed, telling its
// presenters' callbacks.
package menu;

import java.util.ArrayList;
import java.util.List;

public class MenuModel {
    public final List<MenuCallback> callbacks = new ArrayList<>();
    public boolean closed;

    public MenuModel getRootMenu() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        if (closed) {
            return;
        }
        closed = true;
        for (MenuCallback callback : new ArrayList<>(callbacks)) {
            callback.onMenuClosed(this, allMenusAreClosing);
        }
    }
}
