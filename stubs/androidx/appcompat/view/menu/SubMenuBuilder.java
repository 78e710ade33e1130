// Stand-in for AppCompat's SubMenuBuilder (androidx.appcompat.view.menu): a menu opened from an item of its parent.
package androidx.appcompat.view.menu;

public class SubMenuBuilder extends MenuBuilder {
    public final MenuBuilder parentMenu;
    public final Object menuItem;

    public SubMenuBuilder(MenuBuilder parentMenu, Object menuItem) {
        this.parentMenu = parentMenu;
        this.menuItem = menuItem;
    }

    @Override
    public MenuBuilder getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
