// Stand-in for AppCompat's SubMenuBuilder (androidx.appcompat.view.menu): a menu opened from an item of its parent.
package menu;

public class SubMenuModel extends MenuModel {
    public final MenuModel parentMenu;
    public final Object menuItem;

    public SubMenuModel(MenuModel parentMenu, Object menuItem) {
        this.parentMenu = parentMenu;
        this.menuItem = menuItem;
    }

    @Override
    public MenuModel getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
