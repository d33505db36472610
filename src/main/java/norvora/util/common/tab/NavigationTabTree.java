package norvora.util.common.tab;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The navigation of a tab as a two-level tree: the parent items (<code>navigation-group</code>
 * and top-level <code>navigation-page</code> elements) and, for each group, its pages.
 */
public class NavigationTabTree {

  private final String id;

  private final List<NavigationTabItem> parentMenuItems = new ArrayList<NavigationTabItem>();

  private NavigationTabTree(final String id) {
    this.id = id;
  }

  /**
   * Reads a navigation configuration:
   * <pre>
   * &lt;navigation-config id="PersonTabNav"&gt;
   *   &lt;navigation-group id="g" title="key" [page-id="P"] [visible="false"]&gt;
   *     &lt;navigation-page id="p" title="key" page-id="P" [visible="false"] [dynamic="true"]/&gt;
   *   &lt;/navigation-group&gt;
   *   &lt;navigation-page id="q" title="key" page-id="Q"/&gt;
   * &lt;/navigation-config&gt;
   * </pre>
   * Elements are matched by local name. Other children of the root are ignored.
   *
   * @param document the navigation configuration.
   * @param requestedPageId the page being shown, or null; the page item showing it and its group
   *        are selected.
   * @return the tree.
   * @throws ConfigurationException when there is no document or an item has no id or title.
   */
  public static NavigationTabTree loadNavigationTree(final Document document,
    final String requestedPageId) throws ConfigurationException {
    // A document without a root element is treated like no document at all.
    if (document == null || document.getDocumentElement() == null) {
      throw new ConfigurationException("There is no navigation configuration.");
    }
    final Element root = document.getDocumentElement();
    // A root without an id gives "", because getAttribute never returns null.
    final NavigationTabTree tree = new NavigationTabTree(root.getAttribute("id"));
    for (final Element element : XmlHelper.getAllChildElements(root)) {
      // The local name is null for elements built without namespace support, so the node name is
      // used instead, as XmlHelper does.
      final String name = element.getLocalName() != null
        ? element.getLocalName() : element.getNodeName();
      if ("navigation-group".equals(name)) {
        final NavigationTabItem group = createItem(element, requestedPageId);
        // Only navigation-page children are read, so groups are one level deep; nested groups and
        // other elements are ignored.
        for (final Element page : XmlHelper.getChildElements(element, "navigation-page")) {
          final NavigationTabItem child = createItem(page, requestedPageId);
          group.getChildren().add(child);
          // A group is selected when any of its pages is, or by its own page id. Every item whose
          // page id matches is selected, so duplicates give several.
          if (child.isSelectedItem()) {
            group.setSelectedItem(true);
          }
        }
        tree.parentMenuItems.add(group);
      } else if ("navigation-page".equals(name)) {
        tree.parentMenuItems.add(createItem(element, requestedPageId));
      }
    }
    return tree;
  }

  private static NavigationTabItem createItem(final Element element,
    final String requestedPageId) throws ConfigurationException {
    final String itemId = element.getAttribute("id");
    final String title = element.getAttribute("title");
    // An empty attribute counts as missing, because getAttribute returns "" for an attribute that
    // is absent.
    if (itemId.isEmpty() || title.isEmpty()) {
      throw new ConfigurationException(
        "A navigation item needs an id and a title: " + element.getNodeName() + " " + itemId);
    }
    final String pageId = element.getAttribute("page-id");
    // Only "false", in any case, hides an item: "FALSE" hides it, while "no" or a missing
    // attribute leaves it shown.
    final boolean visible = !"false".equalsIgnoreCase(element.getAttribute("visible"));
    // An item without a page id is never selected, even when the requested id is ""; a null
    // requested id matches nothing.
    final boolean selected = !pageId.isEmpty() && pageId.equals(requestedPageId);
    return new NavigationTabItem(itemId, title, pageId, visible, selected);
  }

  /**
   * @return the navigation's id (the id of its configuration).
   */
  public String getId() {
    return id;
  }

  /**
   * @return the parent items in order.
   */
  public List<NavigationTabItem> getParentMenuItems() {
    // This is the live list, not a copy.
    return parentMenuItems;
  }
}
