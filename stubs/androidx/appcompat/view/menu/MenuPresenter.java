// Stand-in for AppCompat's MenuPresenter (androidx.appcompat.view.menu): only its Callback.
package androidx.appcompat.view.menu;

public interface MenuPresenter {
    interface Callback {
        void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);

        /** onOpenSubMenu: true when the callback handled the opened submenu. */
        boolean onSubMenuSelected(MenuBuilder subMenu);
    }
}
