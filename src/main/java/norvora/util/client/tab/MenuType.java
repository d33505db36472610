package norvora.util.client.tab;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

/**
 * A sub-menu: <code>&lt;submenu id title [visible]&gt;</code> holding <code>menu-item</code>,
 * <code>menu-separator</code> and <code>submenu</code> elements.
 */
public class MenuType extends NamedElementType {

  /**
   * One Pair per entry in document order; its index points into the list of its kind below.
   */
  private final List<Pair> state = new ArrayList<Pair>();

  private final List<MenuItemType> menuItem = new ArrayList<MenuItemType>();

  private final List<MenuSeparatorType> menuSeparator = new ArrayList<MenuSeparatorType>();

  private final List<MenuType> subMenu = new ArrayList<MenuType>();

  /**
   * @param element the <code>submenu</code> element.
   */
  MenuType(final Element element) {
    super(element);
    // Same entry reading as the menu bar, so nested sub-menus recurse; max-inline-items and
    // loader-registry are not read for a sub-menu.
    MenuBarType.readEntries(element, state, menuItem, menuSeparator, subMenu);
  }

  /**
   * @return the entries in document order.
   */
  public List<Pair> getState() {
    return state;
  }

  /**
   * @return the items in order.
   */
  public List<MenuItemType> getMenuItem() {
    return menuItem;
  }

  /**
   * @return the separators in order.
   */
  public List<MenuSeparatorType> getMenuSeparator() {
    return menuSeparator;
  }

  /**
   * @return the sub-menus in order.
   */
  public List<MenuType> getSubMenu() {
    return subMenu;
  }
}
