// Stand-in for AppCompat's MenuPresenter.Callback (androidx.appcompat.view.menu).
package menu;

public interface MenuCallback {
    void onMenuClosed(MenuModel menu, boolean allMenusAreClosing);

    /** onOpenSubMenu: true when the callback handled the opened submenu. */
    boolean onSubMenuSelected(MenuModel subMenu);
}
