package norvora.util.client.tab;

import java.util.ArrayList;
import java.util.List;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Element;

/**
 * The menu bar of a tab: the root element of a menu definition, holding <code>menu-item</code>,
 * <code>menu-separator</code> and <code>submenu</code> elements and an optional
 * <code>loader-registry</code>.
 */
public class MenuBarType {

  private final List<Pair> state = new ArrayList<Pair>();

  private final List<MenuItemType> menuItem = new ArrayList<MenuItemType>();

  private final List<MenuSeparatorType> menuSeparator = new ArrayList<MenuSeparatorType>();

  private final List<MenuType> subMenu = new ArrayList<MenuType>();

  private final String maxInlineItems;

  private final LoaderRegistryType loaderRegistry;

  /**
   * @param element the root element, with the optional attribute max-inline-items.
   */
  MenuBarType(final Element element) {
    readEntries(element, state, menuItem, menuSeparator, subMenu);
    this.maxInlineItems = ConfigFiles.attribute(element, "max-inline-items");
    final List<Element> registries = XmlHelper.getChildElements(element, "loader-registry");
    // Only the first loader-registry is used; any later ones are ignored.
    this.loaderRegistry = registries.isEmpty() ? null : new LoaderRegistryType(registries.get(0));
  }

  /**
   * Reads the entries of a menu in document order.
   *
   * @param element the menu element.
   * @param state receives one pair per entry.
   * @param items receives the items.
   * @param separators receives the separators.
   * @param subMenus receives the sub-menus.
   */
  static void readEntries(final Element element, final List<Pair> state,
    final List<MenuItemType> items, final List<MenuSeparatorType> separators,
    final List<MenuType> subMenus) {
    // Any other child, such as loader-registry, gets no Pair and is skipped here.
    for (final Element child : XmlHelper.getAllChildElements(element)) {
      // getLocalName is null for elements built without namespace support, so the plain node name
      // is used then.
      final String name =
        child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
      if ("menu-item".equals(name)) {
        // The index is the list's size before the add, so it points at the entry added next: item,
        // separator, item give MNUI 0, MNUS 0, MNUI 1.
        state.add(new Pair("MNUI", items.size()));
        items.add(new MenuItemType(child));
      } else if ("menu-separator".equals(name)) {
        state.add(new Pair("MNUS", separators.size()));
        separators.add(new MenuSeparatorType());
      } else if ("submenu".equals(name)) {
        state.add(new Pair("SMNU", subMenus.size()));
        // MenuType reads its children through this method again, so sub-menus nest to any depth.
        subMenus.add(new MenuType(child));
      }
    }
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

  /**
   * @return how many items this menu shows inline, or null for the application's setting.
   */
  public String getMaxInlineItems() {
    return maxInlineItems;
  }

  /**
   * @return the loaders of the dynamic items, or null.
   */
  public LoaderRegistryType getLoaderRegistry() {
    return loaderRegistry;
  }
}
